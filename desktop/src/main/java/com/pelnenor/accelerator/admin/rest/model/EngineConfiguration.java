/*
 * A mutable data holder for engine settings, which Jackson maps to and from JSON by the keys in
 * its @JsonProperty annotations. Three nested enums carry the enumerated settings: @JsonValue
 * writes each as its stored string, and @JsonCreator reads it back through fromValue, which
 * returns null for text that matches no constant. Every field starts as null, meaning "not set".
 * Each field has a chaining method that returns this, a getter and a void setter, and all three
 * touch only that one field. equals, hashCode and toString each cover the same full list of
 * fields, so they stay consistent with each other.
 */
package com.pelnenor.accelerator.admin.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * No method here synchronizes, so an instance changed from several threads needs outside
 * coordination.
 */
public class EngineConfiguration {
  /**
   * Gets or Sets acceleratedModalities
   */
  public enum AcceleratedModalitiesEnum {
    /**
     * The JSON text comes from the constructor argument, not from the constant name. Renaming a
     * constant alone leaves the wire format as it was, but changing the string changes what is
     * written and accepted.
     */
    FACE("FACE"),
    
    FINGER("FINGER"),
    
    IRIS("IRIS"),
    
    PALM("PALM");

    private String value;

    AcceleratedModalitiesEnum(String value) {
      this.value = value;
    }

    /**
     * Jackson writes this string in place of the enum's default name-based form.
     */
    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // value is always a non-null literal here, so this gives the same text as getValue.
      return String.valueOf(value);
    }

    /**
     * Does a linear, case-sensitive scan. "IRIS" yields IRIS, while "iris" or null yields null
     * rather than an exception, so callers must expect null for unknown text.
     */
    @JsonCreator
    public static AcceleratedModalitiesEnum fromValue(String text) {
      for (AcceleratedModalitiesEnum b : AcceleratedModalitiesEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }
  /**
   * null (never set) and an empty list are different states, and equals treats them as unequal.
   * Elements can be null when fromValue met unknown text.
   */
  @JsonProperty("acceleratedModalities")
  private List<AcceleratedModalitiesEnum> acceleratedModalities = null;

  /**
   * A boxed Float, so absence is null. No range is checked anywhere in this class.
   */
  @JsonProperty("fingersMaximalRotation")
  private Float fingersMaximalRotation = null;

  /**
   * The getter for this field is named isFingersTurboUseAdaptiveSpeed; the JSON key is fixed by
   * this annotation.
   */
  @JsonProperty("fingersTurboUseAdaptiveSpeed")
  private Boolean fingersTurboUseAdaptiveSpeed = null;

  /**
   * Any Integer, including negatives or null, is accepted unchanged.
   */
  @JsonProperty("fingersTurboSpeedLevel")
  private Integer fingersTurboSpeedLevel = null;

  /**
   * Gets or Sets fingersTemplateCompression
   */
  public enum FingersTemplateCompressionEnum {
    NONE("NONE"),
    
    LOSSLESS("LOSSLESS"),
    
    LOSSY("LOSSY");

    private String value;

    FingersTemplateCompressionEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Works like the other fromValue methods: "LOSSY" gives LOSSY, and "Lossy" gives null.
     */
    @JsonCreator
    public static FingersTemplateCompressionEnum fromValue(String text) {
      for (FingersTemplateCompressionEnum b : FingersTemplateCompressionEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }
  /**
   * Stays null until set, which is separate from the NONE constant.
   */
  @JsonProperty("fingersTemplateCompression")
  private FingersTemplateCompressionEnum fingersTemplateCompression = null;

  /**
   * Stored exactly as given; no unit conversion or bounds are applied.
   */
  @JsonProperty("irisesMaximalRotation")
  private Float irisesMaximalRotation = null;

  /**
   * Gets or Sets facesAcceleratedTemplateSize
   */
  public enum FacesAcceleratedTemplateSizeEnum {
    SMALL("SMALL"),
    
    MEDIUM("MEDIUM"),
    
    LARGE("LARGE");

    private String value;

    FacesAcceleratedTemplateSizeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Exact-match lookup: "MEDIUM" gives MEDIUM, and "medium" gives null.
     */
    @JsonCreator
    public static FacesAcceleratedTemplateSizeEnum fromValue(String text) {
      for (FacesAcceleratedTemplateSizeEnum b : FacesAcceleratedTemplateSizeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }
  @JsonProperty("facesAcceleratedTemplateSize")
  private FacesAcceleratedTemplateSizeEnum facesAcceleratedTemplateSize = null;

  /**
   * The fields p1 to p14 and p16 share one pattern: a nullable Integer whose JSON key equals the
   * field name. None of them is validated or read by any logic in this class.
   */
  @JsonProperty("p1")
  private Integer p1 = null;

  @JsonProperty("p2")
  private Integer p2 = null;

  @JsonProperty("p3")
  private Integer p3 = null;

  @JsonProperty("p4")
  private Integer p4 = null;

  @JsonProperty("p5")
  private Integer p5 = null;

  @JsonProperty("p6")
  private Integer p6 = null;

  @JsonProperty("p7")
  private Integer p7 = null;

  @JsonProperty("p8")
  private Integer p8 = null;

  @JsonProperty("p9")
  private Integer p9 = null;

  @JsonProperty("p10")
  private Integer p10 = null;

  @JsonProperty("p11")
  private Integer p11 = null;

  @JsonProperty("p12")
  private Integer p12 = null;

  @JsonProperty("p13")
  private Integer p13 = null;

  @JsonProperty("p14")
  private Integer p14 = null;

  @JsonProperty("p16")
  private Integer p16 = null;

  /**
   * Stores the caller's list reference itself, so later changes to that list show through this
   * object, and the reverse.
   */
  public EngineConfiguration acceleratedModalities(List<AcceleratedModalitiesEnum> acceleratedModalities) {
    this.acceleratedModalities = acceleratedModalities;
    return this;
  }

  /**
   * Creates an ArrayList only when no list exists yet, so the first add after construction or
   * after acceleratedModalities(null) starts a fresh list. Otherwise the item goes into whatever
   * list was set earlier, so a read-only list passed in before will reject it. Duplicates are
   * kept: adding FACE twice stores it twice.
   */
  public EngineConfiguration addAcceleratedModalitiesItem(AcceleratedModalitiesEnum acceleratedModalitiesItem) {
    if (this.acceleratedModalities == null) {
      this.acceleratedModalities = new ArrayList<>();
    }
    this.acceleratedModalities.add(acceleratedModalitiesItem);
    return this;
  }

   /**
   * Get acceleratedModalities
   * @return acceleratedModalities
  **/
  @ApiModelProperty(value = "")
  public List<AcceleratedModalitiesEnum> getAcceleratedModalities() {
    // Returns the live list, not a copy, so editing it changes this object and its hashCode.
    return acceleratedModalities;
  }

  /**
   * Same effect as the chaining form but returns nothing, for code that expects plain bean
   * setters.
   */
  public void setAcceleratedModalities(List<AcceleratedModalitiesEnum> acceleratedModalities) {
    this.acceleratedModalities = acceleratedModalities;
  }

  /**
   * Chaining lets a caller build a configuration in one expression, such as new
   * EngineConfiguration().fingersMaximalRotation(15f).p1(3).
   */
  public EngineConfiguration fingersMaximalRotation(Float fingersMaximalRotation) {
    this.fingersMaximalRotation = fingersMaximalRotation;
    return this;
  }

   /**
   * Get fingersMaximalRotation
   * @return fingersMaximalRotation
  **/
  @ApiModelProperty(value = "")
  public Float getFingersMaximalRotation() {
    return fingersMaximalRotation;
  }

  public void setFingersMaximalRotation(Float fingersMaximalRotation) {
    this.fingersMaximalRotation = fingersMaximalRotation;
  }

  public EngineConfiguration fingersTurboUseAdaptiveSpeed(Boolean fingersTurboUseAdaptiveSpeed) {
    this.fingersTurboUseAdaptiveSpeed = fingersTurboUseAdaptiveSpeed;
    return this;
  }

   /**
   * Get fingersTurboUseAdaptiveSpeed
   * @return fingersTurboUseAdaptiveSpeed
  **/
  @ApiModelProperty(value = "")
  public Boolean isFingersTurboUseAdaptiveSpeed() {
    // Returns a Boolean that may be null; using it directly in an if condition would unbox it and
    // throw NullPointerException when unset.
    return fingersTurboUseAdaptiveSpeed;
  }

  public void setFingersTurboUseAdaptiveSpeed(Boolean fingersTurboUseAdaptiveSpeed) {
    this.fingersTurboUseAdaptiveSpeed = fingersTurboUseAdaptiveSpeed;
  }

  public EngineConfiguration fingersTurboSpeedLevel(Integer fingersTurboSpeedLevel) {
    this.fingersTurboSpeedLevel = fingersTurboSpeedLevel;
    return this;
  }

   /**
   * Get fingersTurboSpeedLevel
   * @return fingersTurboSpeedLevel
  **/
  @ApiModelProperty(value = "")
  public Integer getFingersTurboSpeedLevel() {
    return fingersTurboSpeedLevel;
  }

  public void setFingersTurboSpeedLevel(Integer fingersTurboSpeedLevel) {
    this.fingersTurboSpeedLevel = fingersTurboSpeedLevel;
  }

  /**
   * Passing null clears the setting back to "not set".
   */
  public EngineConfiguration fingersTemplateCompression(FingersTemplateCompressionEnum fingersTemplateCompression) {
    this.fingersTemplateCompression = fingersTemplateCompression;
    return this;
  }

   /**
   * Get fingersTemplateCompression
   * @return fingersTemplateCompression
  **/
  @ApiModelProperty(value = "")
  public FingersTemplateCompressionEnum getFingersTemplateCompression() {
    return fingersTemplateCompression;
  }

  public void setFingersTemplateCompression(FingersTemplateCompressionEnum fingersTemplateCompression) {
    this.fingersTemplateCompression = fingersTemplateCompression;
  }

  public EngineConfiguration irisesMaximalRotation(Float irisesMaximalRotation) {
    this.irisesMaximalRotation = irisesMaximalRotation;
    return this;
  }

   /**
   * Get irisesMaximalRotation
   * @return irisesMaximalRotation
  **/
  @ApiModelProperty(value = "")
  public Float getIrisesMaximalRotation() {
    return irisesMaximalRotation;
  }

  public void setIrisesMaximalRotation(Float irisesMaximalRotation) {
    this.irisesMaximalRotation = irisesMaximalRotation;
  }

  /**
   * Accepts null as well as any of the three sizes.
   */
  public EngineConfiguration facesAcceleratedTemplateSize(FacesAcceleratedTemplateSizeEnum facesAcceleratedTemplateSize) {
    this.facesAcceleratedTemplateSize = facesAcceleratedTemplateSize;
    return this;
  }

   /**
   * Get facesAcceleratedTemplateSize
   * @return facesAcceleratedTemplateSize
  **/
  @ApiModelProperty(value = "")
  public FacesAcceleratedTemplateSizeEnum getFacesAcceleratedTemplateSize() {
    return facesAcceleratedTemplateSize;
  }

  public void setFacesAcceleratedTemplateSize(FacesAcceleratedTemplateSizeEnum facesAcceleratedTemplateSize) {
    this.facesAcceleratedTemplateSize = facesAcceleratedTemplateSize;
  }

  /**
   * Every pN method below follows this shape: assign the field and return this.
   */
  public EngineConfiguration p1(Integer p1) {
    this.p1 = p1;
    return this;
  }

   /**
   * Get p1
   * @return p1
  **/
  @ApiModelProperty(value = "")
  public Integer getP1() {
    return p1;
  }

  public void setP1(Integer p1) {
    this.p1 = p1;
  }

  public EngineConfiguration p2(Integer p2) {
    this.p2 = p2;
    return this;
  }

   /**
   * Get p2
   * @return p2
  **/
  @ApiModelProperty(value = "")
  public Integer getP2() {
    return p2;
  }

  public void setP2(Integer p2) {
    this.p2 = p2;
  }

  public EngineConfiguration p3(Integer p3) {
    this.p3 = p3;
    return this;
  }

   /**
   * Get p3
   * @return p3
  **/
  @ApiModelProperty(value = "")
  public Integer getP3() {
    return p3;
  }

  public void setP3(Integer p3) {
    this.p3 = p3;
  }

  public EngineConfiguration p4(Integer p4) {
    this.p4 = p4;
    return this;
  }

   /**
   * Get p4
   * @return p4
  **/
  @ApiModelProperty(value = "")
  public Integer getP4() {
    return p4;
  }

  public void setP4(Integer p4) {
    this.p4 = p4;
  }

  public EngineConfiguration p5(Integer p5) {
    this.p5 = p5;
    return this;
  }

   /**
   * Get p5
   * @return p5
  **/
  @ApiModelProperty(value = "")
  public Integer getP5() {
    return p5;
  }

  public void setP5(Integer p5) {
    this.p5 = p5;
  }

  public EngineConfiguration p6(Integer p6) {
    this.p6 = p6;
    return this;
  }

   /**
   * Get p6
   * @return p6
  **/
  @ApiModelProperty(value = "")
  public Integer getP6() {
    return p6;
  }

  public void setP6(Integer p6) {
    this.p6 = p6;
  }

  public EngineConfiguration p7(Integer p7) {
    this.p7 = p7;
    return this;
  }

   /**
   * Get p7
   * @return p7
  **/
  @ApiModelProperty(value = "")
  public Integer getP7() {
    return p7;
  }

  public void setP7(Integer p7) {
    this.p7 = p7;
  }

  public EngineConfiguration p8(Integer p8) {
    this.p8 = p8;
    return this;
  }

   /**
   * Get p8
   * @return p8
  **/
  @ApiModelProperty(value = "")
  public Integer getP8() {
    return p8;
  }

  public void setP8(Integer p8) {
    this.p8 = p8;
  }

  public EngineConfiguration p9(Integer p9) {
    this.p9 = p9;
    return this;
  }

   /**
   * Get p9
   * @return p9
  **/
  @ApiModelProperty(value = "")
  public Integer getP9() {
    return p9;
  }

  public void setP9(Integer p9) {
    this.p9 = p9;
  }

  public EngineConfiguration p10(Integer p10) {
    this.p10 = p10;
    return this;
  }

   /**
   * Get p10
   * @return p10
  **/
  @ApiModelProperty(value = "")
  public Integer getP10() {
    return p10;
  }

  public void setP10(Integer p10) {
    this.p10 = p10;
  }

  public EngineConfiguration p11(Integer p11) {
    this.p11 = p11;
    return this;
  }

   /**
   * Get p11
   * @return p11
  **/
  @ApiModelProperty(value = "")
  public Integer getP11() {
    return p11;
  }

  public void setP11(Integer p11) {
    this.p11 = p11;
  }

  public EngineConfiguration p12(Integer p12) {
    this.p12 = p12;
    return this;
  }

   /**
   * Get p12
   * @return p12
  **/
  @ApiModelProperty(value = "")
  public Integer getP12() {
    return p12;
  }

  public void setP12(Integer p12) {
    this.p12 = p12;
  }

  public EngineConfiguration p13(Integer p13) {
    this.p13 = p13;
    return this;
  }

   /**
   * Get p13
   * @return p13
  **/
  @ApiModelProperty(value = "")
  public Integer getP13() {
    return p13;
  }

  public void setP13(Integer p13) {
    this.p13 = p13;
  }

  public EngineConfiguration p14(Integer p14) {
    this.p14 = p14;
    return this;
  }

   /**
   * Get p14
   * @return p14
  **/
  @ApiModelProperty(value = "")
  public Integer getP14() {
    return p14;
  }

  public void setP14(Integer p14) {
    this.p14 = p14;
  }

  public EngineConfiguration p16(Integer p16) {
    this.p16 = p16;
    return this;
  }

   /**
   * Get p16
   * @return p16
  **/
  @ApiModelProperty(value = "")
  public Integer getP16() {
    return p16;
  }

  public void setP16(Integer p16) {
    this.p16 = p16;
  }

  /**
   * The getClass comparison means an instance of a subclass never equals an instance of this
   * class, even when every field matches.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EngineConfiguration engineConfiguration = (EngineConfiguration) o;
    // Lists are compared element by element in order, so [FACE, IRIS] and [IRIS, FACE] are
    // unequal. The Float fields use Float.equals, so NaN equals NaN, and 0.0f differs from -0.0f.
    return Objects.equals(this.acceleratedModalities, engineConfiguration.acceleratedModalities) &&
        Objects.equals(this.fingersMaximalRotation, engineConfiguration.fingersMaximalRotation) &&
        Objects.equals(this.fingersTurboUseAdaptiveSpeed, engineConfiguration.fingersTurboUseAdaptiveSpeed) &&
        Objects.equals(this.fingersTurboSpeedLevel, engineConfiguration.fingersTurboSpeedLevel) &&
        Objects.equals(this.fingersTemplateCompression, engineConfiguration.fingersTemplateCompression) &&
        Objects.equals(this.irisesMaximalRotation, engineConfiguration.irisesMaximalRotation) &&
        Objects.equals(this.facesAcceleratedTemplateSize, engineConfiguration.facesAcceleratedTemplateSize) &&
        Objects.equals(this.p1, engineConfiguration.p1) &&
        Objects.equals(this.p2, engineConfiguration.p2) &&
        Objects.equals(this.p3, engineConfiguration.p3) &&
        Objects.equals(this.p4, engineConfiguration.p4) &&
        Objects.equals(this.p5, engineConfiguration.p5) &&
        Objects.equals(this.p6, engineConfiguration.p6) &&
        Objects.equals(this.p7, engineConfiguration.p7) &&
        Objects.equals(this.p8, engineConfiguration.p8) &&
        Objects.equals(this.p9, engineConfiguration.p9) &&
        Objects.equals(this.p10, engineConfiguration.p10) &&
        Objects.equals(this.p11, engineConfiguration.p11) &&
        Objects.equals(this.p12, engineConfiguration.p12) &&
        Objects.equals(this.p13, engineConfiguration.p13) &&
        Objects.equals(this.p14, engineConfiguration.p14) &&
        Objects.equals(this.p16, engineConfiguration.p16);
  }

  /**
   * Hashes exactly the fields that equals compares, so equal instances get equal hashes. Because
   * the fields are mutable, changing an instance after putting it in a hash-based set or map
   * leaves it under a stale hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(acceleratedModalities, fingersMaximalRotation, fingersTurboUseAdaptiveSpeed, fingersTurboSpeedLevel, fingersTemplateCompression, irisesMaximalRotation, facesAcceleratedTemplateSize, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p16);
  }

  /**
   * Prints one line per field, with enums shown by their stored string, giving a multi-line dump
   * for logs.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EngineConfiguration {\n");
    
    // Each value goes through toIndentedString so that a multi-line value, such as a nested
    // object's own dump, lines up under its field name.
    sb.append("    acceleratedModalities: ").append(toIndentedString(acceleratedModalities)).append("\n");
    sb.append("    fingersMaximalRotation: ").append(toIndentedString(fingersMaximalRotation)).append("\n");
    sb.append("    fingersTurboUseAdaptiveSpeed: ").append(toIndentedString(fingersTurboUseAdaptiveSpeed)).append("\n");
    sb.append("    fingersTurboSpeedLevel: ").append(toIndentedString(fingersTurboSpeedLevel)).append("\n");
    sb.append("    fingersTemplateCompression: ").append(toIndentedString(fingersTemplateCompression)).append("\n");
    sb.append("    irisesMaximalRotation: ").append(toIndentedString(irisesMaximalRotation)).append("\n");
    sb.append("    facesAcceleratedTemplateSize: ").append(toIndentedString(facesAcceleratedTemplateSize)).append("\n");
    sb.append("    p1: ").append(toIndentedString(p1)).append("\n");
    sb.append("    p2: ").append(toIndentedString(p2)).append("\n");
    sb.append("    p3: ").append(toIndentedString(p3)).append("\n");
    sb.append("    p4: ").append(toIndentedString(p4)).append("\n");
    sb.append("    p5: ").append(toIndentedString(p5)).append("\n");
    sb.append("    p6: ").append(toIndentedString(p6)).append("\n");
    sb.append("    p7: ").append(toIndentedString(p7)).append("\n");
    sb.append("    p8: ").append(toIndentedString(p8)).append("\n");
    sb.append("    p9: ").append(toIndentedString(p9)).append("\n");
    sb.append("    p10: ").append(toIndentedString(p10)).append("\n");
    sb.append("    p11: ").append(toIndentedString(p11)).append("\n");
    sb.append("    p12: ").append(toIndentedString(p12)).append("\n");
    sb.append("    p13: ").append(toIndentedString(p13)).append("\n");
    sb.append("    p14: ").append(toIndentedString(p14)).append("\n");
    sb.append("    p16: ").append(toIndentedString(p16)).append("\n");
    // Closes the block with no trailing newline, so a caller that nests this text stays in control
    // of line breaks.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Maps null to the literal text "null" instead of throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, so "a\nb" becomes "a\n    b". The first line is left
    // as is because it follows the field label on the same line.
    return o.toString().replace("\n", "\n    ");
  }
}
