package com.pelnenor.biometrics.standards;

/**
 * A distortion found in an image. Its native form is jna.ANDistortionData.
 */
public final class ANDistortion {

	public ANDistortionCode code;
	public ANDistortionMeasurementCode measurementCode;
	public ANDistortionSeverityCode severityCode;

	public ANDistortion(ANDistortionCode code, ANDistortionMeasurementCode measurementCode,
			ANDistortionSeverityCode severityCode) {
		this.code = code;
		this.measurementCode = measurementCode;
		this.severityCode = severityCode;
	}

}
