/*
 * Holds ten nullable Long values that are read from and written to JSON: a count and a limit for
 * each of four accelerated modalities, plus a gallery count and limit. Jackson binds each private
 * field to the JSON property of the same name through @JsonProperty, and the getters carry Swagger
 * model annotations. Each value can be set through a chainable method that returns this or through
 * a plain setter, and both write the same field. equals, hashCode and toString walk the same ten
 * fields in the same order, so adding a field means updating all three.
 */
package com.pelnenor.accelerator.admin.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class CapacityInfo {
  /**
   * Every field starts as null, so a property missing from the JSON stays null rather than 0;
   * callers must null-check before unboxing to long.
   */
  @JsonProperty("acceleratedFingersCount")
  private Long acceleratedFingersCount = null;

  @JsonProperty("acceleratedFingersLimit")
  private Long acceleratedFingersLimit = null;

  @JsonProperty("acceleratedIrisesCount")
  private Long acceleratedIrisesCount = null;

  @JsonProperty("acceleratedIrisesLimit")
  private Long acceleratedIrisesLimit = null;

  @JsonProperty("acceleratedFacesCount")
  private Long acceleratedFacesCount = null;

  @JsonProperty("acceleratedFacesLimit")
  private Long acceleratedFacesLimit = null;

  @JsonProperty("acceleratedPalmsCount")
  private Long acceleratedPalmsCount = null;

  @JsonProperty("acceleratedPalmsLimit")
  private Long acceleratedPalmsLimit = null;

  @JsonProperty("galleriesCount")
  private Long galleriesCount = null;

  @JsonProperty("galleriesLimit")
  private Long galleriesLimit = null;

  /**
   * Builder-style setter: it assigns the field and returns this so calls can be chained, e.g. new
   * CapacityInfo().acceleratedFingersCount(3L).acceleratedFingersLimit(10L).
   */
  public CapacityInfo acceleratedFingersCount(Long acceleratedFingersCount) {
    this.acceleratedFingersCount = acceleratedFingersCount;
    return this;
  }

   /**
   * Get acceleratedFingersCount
   * @return acceleratedFingersCount
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedFingersCount() {
    return acceleratedFingersCount;
  }

  /**
   * Plain void setter that writes the same field as the chainable method above, following the
   * JavaBean pattern.
   */
  public void setAcceleratedFingersCount(Long acceleratedFingersCount) {
    this.acceleratedFingersCount = acceleratedFingersCount;
  }

  public CapacityInfo acceleratedFingersLimit(Long acceleratedFingersLimit) {
    this.acceleratedFingersLimit = acceleratedFingersLimit;
    return this;
  }

   /**
   * Get acceleratedFingersLimit
   * @return acceleratedFingersLimit
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedFingersLimit() {
    return acceleratedFingersLimit;
  }

  public void setAcceleratedFingersLimit(Long acceleratedFingersLimit) {
    this.acceleratedFingersLimit = acceleratedFingersLimit;
  }

  public CapacityInfo acceleratedIrisesCount(Long acceleratedIrisesCount) {
    this.acceleratedIrisesCount = acceleratedIrisesCount;
    return this;
  }

   /**
   * Get acceleratedIrisesCount
   * @return acceleratedIrisesCount
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedIrisesCount() {
    return acceleratedIrisesCount;
  }

  public void setAcceleratedIrisesCount(Long acceleratedIrisesCount) {
    this.acceleratedIrisesCount = acceleratedIrisesCount;
  }

  /**
   * No code here checks a count against its limit or rejects negative values; any Long, including
   * null, is stored exactly as given.
   */
  public CapacityInfo acceleratedIrisesLimit(Long acceleratedIrisesLimit) {
    this.acceleratedIrisesLimit = acceleratedIrisesLimit;
    return this;
  }

   /**
   * Get acceleratedIrisesLimit
   * @return acceleratedIrisesLimit
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedIrisesLimit() {
    return acceleratedIrisesLimit;
  }

  public void setAcceleratedIrisesLimit(Long acceleratedIrisesLimit) {
    this.acceleratedIrisesLimit = acceleratedIrisesLimit;
  }

  public CapacityInfo acceleratedFacesCount(Long acceleratedFacesCount) {
    this.acceleratedFacesCount = acceleratedFacesCount;
    return this;
  }

   /**
   * Get acceleratedFacesCount
   * @return acceleratedFacesCount
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedFacesCount() {
    return acceleratedFacesCount;
  }

  public void setAcceleratedFacesCount(Long acceleratedFacesCount) {
    this.acceleratedFacesCount = acceleratedFacesCount;
  }

  public CapacityInfo acceleratedFacesLimit(Long acceleratedFacesLimit) {
    this.acceleratedFacesLimit = acceleratedFacesLimit;
    return this;
  }

   /**
   * Get acceleratedFacesLimit
   * @return acceleratedFacesLimit
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedFacesLimit() {
    return acceleratedFacesLimit;
  }

  public void setAcceleratedFacesLimit(Long acceleratedFacesLimit) {
    this.acceleratedFacesLimit = acceleratedFacesLimit;
  }

  public CapacityInfo acceleratedPalmsCount(Long acceleratedPalmsCount) {
    this.acceleratedPalmsCount = acceleratedPalmsCount;
    return this;
  }

   /**
   * Get acceleratedPalmsCount
   * @return acceleratedPalmsCount
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedPalmsCount() {
    return acceleratedPalmsCount;
  }

  public void setAcceleratedPalmsCount(Long acceleratedPalmsCount) {
    this.acceleratedPalmsCount = acceleratedPalmsCount;
  }

  public CapacityInfo acceleratedPalmsLimit(Long acceleratedPalmsLimit) {
    this.acceleratedPalmsLimit = acceleratedPalmsLimit;
    return this;
  }

   /**
   * Get acceleratedPalmsLimit
   * @return acceleratedPalmsLimit
  **/
  @ApiModelProperty(value = "")
  public Long getAcceleratedPalmsLimit() {
    return acceleratedPalmsLimit;
  }

  public void setAcceleratedPalmsLimit(Long acceleratedPalmsLimit) {
    this.acceleratedPalmsLimit = acceleratedPalmsLimit;
  }

  /**
   * The gallery pair follows the same pattern as the modality pairs: a chainable method, a getter
   * and a void setter on one nullable field.
   */
  public CapacityInfo galleriesCount(Long galleriesCount) {
    this.galleriesCount = galleriesCount;
    return this;
  }

   /**
   * Get galleriesCount
   * @return galleriesCount
  **/
  @ApiModelProperty(value = "")
  public Long getGalleriesCount() {
    return galleriesCount;
  }

  public void setGalleriesCount(Long galleriesCount) {
    this.galleriesCount = galleriesCount;
  }

  public CapacityInfo galleriesLimit(Long galleriesLimit) {
    this.galleriesLimit = galleriesLimit;
    return this;
  }

   /**
   * Get galleriesLimit
   * @return galleriesLimit
  **/
  @ApiModelProperty(value = "")
  public Long getGalleriesLimit() {
    return galleriesLimit;
  }

  public void setGalleriesLimit(Long galleriesLimit) {
    this.galleriesLimit = galleriesLimit;
  }


  /**
   * Two instances are equal only when they share exactly the same runtime class and all ten fields
   * match; Objects.equals treats two nulls as equal, so two freshly built empty instances compare
   * equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain CapacityInfo, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CapacityInfo capacityInfo = (CapacityInfo) o;
    return Objects.equals(this.acceleratedFingersCount, capacityInfo.acceleratedFingersCount) &&
        Objects.equals(this.acceleratedFingersLimit, capacityInfo.acceleratedFingersLimit) &&
        Objects.equals(this.acceleratedIrisesCount, capacityInfo.acceleratedIrisesCount) &&
        Objects.equals(this.acceleratedIrisesLimit, capacityInfo.acceleratedIrisesLimit) &&
        Objects.equals(this.acceleratedFacesCount, capacityInfo.acceleratedFacesCount) &&
        Objects.equals(this.acceleratedFacesLimit, capacityInfo.acceleratedFacesLimit) &&
        Objects.equals(this.acceleratedPalmsCount, capacityInfo.acceleratedPalmsCount) &&
        Objects.equals(this.acceleratedPalmsLimit, capacityInfo.acceleratedPalmsLimit) &&
        Objects.equals(this.galleriesCount, capacityInfo.galleriesCount) &&
        Objects.equals(this.galleriesLimit, capacityInfo.galleriesLimit);
  }

  @Override
  public int hashCode() {
    // Hashes the same ten fields that equals compares, so equal objects get equal hashes;
    // Objects.hash gives null fields a hash of 0 instead of throwing.
    return Objects.hash(acceleratedFingersCount, acceleratedFingersLimit, acceleratedIrisesCount, acceleratedIrisesLimit, acceleratedFacesCount, acceleratedFacesLimit, acceleratedPalmsCount, acceleratedPalmsLimit, galleriesCount, galleriesLimit);
  }


  @Override
  public String toString() {
    // Builds a multi-line dump with one "name: value" line per field; for example, a fingers count
    // of 3 with a null limit prints as "acceleratedFingersCount: 3" followed by
    // "acceleratedFingersLimit: null".
    StringBuilder sb = new StringBuilder();
    sb.append("class CapacityInfo {\n");
    
    sb.append("    acceleratedFingersCount: ").append(toIndentedString(acceleratedFingersCount)).append("\n");
    sb.append("    acceleratedFingersLimit: ").append(toIndentedString(acceleratedFingersLimit)).append("\n");
    sb.append("    acceleratedIrisesCount: ").append(toIndentedString(acceleratedIrisesCount)).append("\n");
    sb.append("    acceleratedIrisesLimit: ").append(toIndentedString(acceleratedIrisesLimit)).append("\n");
    sb.append("    acceleratedFacesCount: ").append(toIndentedString(acceleratedFacesCount)).append("\n");
    sb.append("    acceleratedFacesLimit: ").append(toIndentedString(acceleratedFacesLimit)).append("\n");
    sb.append("    acceleratedPalmsCount: ").append(toIndentedString(acceleratedPalmsCount)).append("\n");
    sb.append("    acceleratedPalmsLimit: ").append(toIndentedString(acceleratedPalmsLimit)).append("\n");
    sb.append("    galleriesCount: ").append(toIndentedString(galleriesCount)).append("\n");
    sb.append("    galleriesLimit: ").append(toIndentedString(galleriesLimit)).append("\n");
    // The closing brace has no trailing newline, so when this dump is nested inside another
    // object's toString, only its inner lines are indented.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field is rendered as the text null instead of reaching o.toString() and throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces so that a nested dump lines up under its
    // field name; "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }". Long values
    // contain no newlines and pass through unchanged.
    return o.toString().replace("\n", "\n    ");
  }
}
