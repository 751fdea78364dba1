/*
 * Maps the native distortion codes 0 to 5 to the constants ACCORDION through OTHER. get(int) looks
 * a code up in a map built once by NTypes.getEnumMap, and getValue returns the code, for example 2
 * for BARREL.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Kind of distortion in an image.
 */
public enum ANDistortionCode implements NEnum {
	ACCORDION(0),
	PINCUSHION(1),
	BARREL(2),
	PERSPECTIVE(3),
	ROTATION(4),
	OTHER(5);

	private static final Map<Integer, ANDistortionCode> lookup = NTypes.getEnumMap(ANDistortionCode.class);
	private final int value;

	private ANDistortionCode(int value) {
		this.value = value;
	}

	public static ANDistortionCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
