/*
 * Carries cluster settings to and from JSON: the Integer values clusterToStart, clusterToStop and
 * maxTaskCount, two Boolean switches, and a nested EngineConfiguration object. Jackson binds each
 * field to the JSON property of the same name, and each field can be set through a chainable
 * method or a plain setter. equals, hashCode and toString cover all six fields, and they delegate
 * to EngineConfiguration's own methods for the nested object.
 */
package com.pelnenor.accelerator.admin.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class ClusterConfiguration {
  /**
   * All six fields default to null, so an omitted JSON property can be told apart from an explicit
   * 0 or false.
   */
  @JsonProperty("clusterToStart")
  private Integer clusterToStart = null;

  @JsonProperty("clusterToStop")
  private Integer clusterToStop = null;

  @JsonProperty("clusterAllowClear")
  private Boolean clusterAllowClear = null;

  @JsonProperty("clusterAllowNonAcceleratedModalities")
  private Boolean clusterAllowNonAcceleratedModalities = null;

  @JsonProperty("maxTaskCount")
  private Integer maxTaskCount = null;

  @JsonProperty("engineConfiguration")
  private EngineConfiguration engineConfiguration = null;

  public ClusterConfiguration clusterToStart(Integer clusterToStart) {
    this.clusterToStart = clusterToStart;
    return this;
  }

   /**
   * Get clusterToStart
   * @return clusterToStart
  **/
  @ApiModelProperty(value = "")
  public Integer getClusterToStart() {
    return clusterToStart;
  }

  public void setClusterToStart(Integer clusterToStart) {
    this.clusterToStart = clusterToStart;
  }

  public ClusterConfiguration clusterToStop(Integer clusterToStop) {
    this.clusterToStop = clusterToStop;
    return this;
  }

   /**
   * Get clusterToStop
   * @return clusterToStop
  **/
  @ApiModelProperty(value = "")
  public Integer getClusterToStop() {
    return clusterToStop;
  }

  public void setClusterToStop(Integer clusterToStop) {
    this.clusterToStop = clusterToStop;
  }

  public ClusterConfiguration clusterAllowClear(Boolean clusterAllowClear) {
    this.clusterAllowClear = clusterAllowClear;
    return this;
  }

   /**
   * Get clusterAllowClear
   * @return clusterAllowClear
  **/
  @ApiModelProperty(value = "")
  public Boolean isClusterAllowClear() {
    // The getter uses the is prefix but returns a boxed Boolean that may be null; unboxing it
    // straight into a boolean throws NullPointerException.
    return clusterAllowClear;
  }

  public void setClusterAllowClear(Boolean clusterAllowClear) {
    this.clusterAllowClear = clusterAllowClear;
  }

  public ClusterConfiguration clusterAllowNonAcceleratedModalities(Boolean clusterAllowNonAcceleratedModalities) {
    this.clusterAllowNonAcceleratedModalities = clusterAllowNonAcceleratedModalities;
    return this;
  }

   /**
   * Get clusterAllowNonAcceleratedModalities
   * @return clusterAllowNonAcceleratedModalities
  **/
  @ApiModelProperty(value = "")
  public Boolean isClusterAllowNonAcceleratedModalities() {
    return clusterAllowNonAcceleratedModalities;
  }

  public void setClusterAllowNonAcceleratedModalities(Boolean clusterAllowNonAcceleratedModalities) {
    this.clusterAllowNonAcceleratedModalities = clusterAllowNonAcceleratedModalities;
  }

  /**
   * maxTaskCount is stored as given; nothing here enforces a minimum, a maximum or a non-null
   * value.
   */
  public ClusterConfiguration maxTaskCount(Integer maxTaskCount) {
    this.maxTaskCount = maxTaskCount;
    return this;
  }

   /**
   * Get maxTaskCount
   * @return maxTaskCount
  **/
  @ApiModelProperty(value = "")
  public Integer getMaxTaskCount() {
    return maxTaskCount;
  }

  public void setMaxTaskCount(Integer maxTaskCount) {
    this.maxTaskCount = maxTaskCount;
  }

  /**
   * Only the reference is stored, so later changes made through the caller's EngineConfiguration
   * object are also seen by this configuration.
   */
  public ClusterConfiguration engineConfiguration(EngineConfiguration engineConfiguration) {
    this.engineConfiguration = engineConfiguration;
    return this;
  }

   /**
   * Get engineConfiguration
   * @return engineConfiguration
  **/
  @ApiModelProperty(value = "")
  public EngineConfiguration getEngineConfiguration() {
    return engineConfiguration;
  }

  public void setEngineConfiguration(EngineConfiguration engineConfiguration) {
    this.engineConfiguration = engineConfiguration;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ClusterConfiguration clusterConfiguration = (ClusterConfiguration) o;
    // Exact-class check plus field-by-field Objects.equals; for engineConfiguration, this
    // delegates to EngineConfiguration.equals when the two references are non-null and distinct.
    return Objects.equals(this.clusterToStart, clusterConfiguration.clusterToStart) &&
        Objects.equals(this.clusterToStop, clusterConfiguration.clusterToStop) &&
        Objects.equals(this.clusterAllowClear, clusterConfiguration.clusterAllowClear) &&
        Objects.equals(this.clusterAllowNonAcceleratedModalities, clusterConfiguration.clusterAllowNonAcceleratedModalities) &&
        Objects.equals(this.maxTaskCount, clusterConfiguration.maxTaskCount) &&
        Objects.equals(this.engineConfiguration, clusterConfiguration.engineConfiguration);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, including the nested object's hashCode, so the
    // equals/hashCode contract holds as long as EngineConfiguration keeps its own.
    return Objects.hash(clusterToStart, clusterToStop, clusterAllowClear, clusterAllowNonAcceleratedModalities, maxTaskCount, engineConfiguration);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ClusterConfiguration {\n");
    
    sb.append("    clusterToStart: ").append(toIndentedString(clusterToStart)).append("\n");
    sb.append("    clusterToStop: ").append(toIndentedString(clusterToStop)).append("\n");
    sb.append("    clusterAllowClear: ").append(toIndentedString(clusterAllowClear)).append("\n");
    sb.append("    clusterAllowNonAcceleratedModalities: ").append(toIndentedString(clusterAllowNonAcceleratedModalities)).append("\n");
    sb.append("    maxTaskCount: ").append(toIndentedString(maxTaskCount)).append("\n");
    // The nested object's multi-line toString goes through toIndentedString, so its inner lines
    // gain four extra spaces and sit under this field's label.
    sb.append("    engineConfiguration: ").append(toIndentedString(engineConfiguration)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Each newline is replaced with a newline plus four spaces; the first line gets no indent
    // because it follows the "name: " label on the same line.
    return o.toString().replace("\n", "\n    ");
  }
}
