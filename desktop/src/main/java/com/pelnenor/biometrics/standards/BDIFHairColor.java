/*
 * Maps hair colors to native codes 0 to 7, with UNSPECIFIED at 0 and UNKNOWN apart at 0xFF (255);
 * get(int) resolves codes through the lookup map and getValue returns them.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Hair color.
 */
public enum BDIFHairColor implements NEnum {
	UNSPECIFIED(0),
	BALD(1),
	BLACK(2),
	BLONDE(3),
	BROWN(4),
	GRAY(5),
	WHITE(6),
	RED(7),
	UNKNOWN(0xFF);

	private static final Map<Integer, BDIFHairColor> lookup = NTypes.getEnumMap(BDIFHairColor.class);
	private final int value;

	private BDIFHairColor(int value) {
		this.value = value;
	}

	public static BDIFHairColor get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
