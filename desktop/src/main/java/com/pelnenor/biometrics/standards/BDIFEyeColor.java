/*
 * Maps eye colors to native codes 0 to 7 plus UNKNOWN at 0xFF (255), leaving 8 to 254 without a
 * constant; get(int) resolves codes through the lookup map and getValue returns them.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Eye color.
 */
public enum BDIFEyeColor implements NEnum {
	UNSPECIFIED(0),
	BLACK(1),
	BLUE(2),
	BROWN(3),
	GRAY(4),
	GREEN(5),
	MULTI_COLORED(6),
	PINK(7),
	UNKNOWN(0xFF);

	private static final Map<Integer, BDIFEyeColor> lookup = NTypes.getEnumMap(BDIFEyeColor.class);
	private final int value;

	private BDIFEyeColor(int value) {
		this.value = value;
	}

	public static BDIFEyeColor get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
