/*
 * Packs a distortion's three codes into a 12-byte block of consecutive ints: code at 0,
 * measurement at 4 and severity at 8. Each int is decoded back through its enum's lookup. The
 * block stores no handles, so there is no native create or dispose step.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANDistortion;
import com.pelnenor.biometrics.standards.ANDistortionCode;
import com.pelnenor.biometrics.standards.ANDistortionMeasurementCode;
import com.pelnenor.biometrics.standards.ANDistortionSeverityCode;
import com.pelnenor.jna.NStructure;

public final class ANDistortionData extends NStructure<ANDistortion> {

	public ANDistortionData() {
		super(4 * 3);
	}

	@Override
	protected ANDistortion doGetObject() {
		return new ANDistortion(
				ANDistortionCode.get(getInt(0)), ANDistortionMeasurementCode.get(getInt(4)),
				ANDistortionSeverityCode.get(getInt(8)));
	}

	@Override
	protected void doSetObject(ANDistortion object) {
		setInt(0, object.code.getValue());
		setInt(4, object.measurementCode.getValue());
		setInt(8, object.severityCode.getValue());
	}
}
