/*
 * Maps the native severity codes 0 to 2 to the constants MILD through SEVERE. get(int) looks a
 * code up in a map built once by NTypes.getEnumMap, and getValue returns the code, for example 1
 * for MODERATE.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Severity of a distortion.
 */
public enum ANDistortionSeverityCode implements NEnum {
	MILD(0),
	MODERATE(1),
	SEVERE(2);

	private static final Map<Integer, ANDistortionSeverityCode> lookup =
			NTypes.getEnumMap(ANDistortionSeverityCode.class);
	private final int value;

	private ANDistortionSeverityCode(int value) {
		this.value = value;
	}

	public static ANDistortionSeverityCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
