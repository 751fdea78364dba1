/*
 * Maps iris orientation values to native codes 0 to 2, UNDEFINED at 0; get(int) resolves a code
 * through the NTypes.getEnumMap lookup and getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Orientation of an iris image along one axis.
 */
public enum BDIFIrisOrientation implements NEnum {
	UNDEFINED(0),
	BASE(1),
	FLIPPED(2);

	private static final Map<Integer, BDIFIrisOrientation> lookup = NTypes.getEnumMap(BDIFIrisOrientation.class);
	private final int value;

	private BDIFIrisOrientation(int value) {
		this.value = value;
	}

	public static BDIFIrisOrientation get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
