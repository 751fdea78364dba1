/*
 * Maps the native codes 0 and 1 to ESTIMATED and CALCULATED. get(int) looks a code up in a map
 * built once by NTypes.getEnumMap, and getValue gives the code back, for example 1 for CALCULATED.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How a distortion was measured.
 */
public enum ANDistortionMeasurementCode implements NEnum {
	ESTIMATED(0),
	CALCULATED(1);

	private static final Map<Integer, ANDistortionMeasurementCode> lookup =
			NTypes.getEnumMap(ANDistortionMeasurementCode.class);
	private final int value;

	private ANDistortionMeasurementCode(int value) {
		this.value = value;
	}

	public static ANDistortionMeasurementCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
