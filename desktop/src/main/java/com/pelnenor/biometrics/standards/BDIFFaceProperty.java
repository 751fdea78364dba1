/*
 * Maps face properties to single-bit codes: get(int) resolves one code, getSet hands a combined
 * mask to NTypes.getEnumSet, and getValue returns a constant's bit.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;
import java.util.Map;

/**
 * Properties of a face, as bits.
 */
public enum BDIFFaceProperty implements NEnum {
	SPECIFIED(0x01),
	GLASSES(0x02),
	MOUSTACHE(0x04),
	BEARD(0x08),
	TEETH_VISIBLE(0x10),
	BLINK(0x20),
	MOUTH_OPEN(0x40),
	LEFT_EYE_PATCH(0x80),
	/**
	 * Codes pass 0xFF from here, so a mask needs more than one byte; 0x402, for example, combines
	 * GLASSES (0x02) and DISTORTING_MEDICAL_CONDITION (0x400).
	 */
	RIGHT_EYE_PATCH(0x100),
	DARK_GLASSES(0x200),
	DISTORTING_MEDICAL_CONDITION(0x400);

	private static final Map<Integer, BDIFFaceProperty> lookup = NTypes.getEnumMap(BDIFFaceProperty.class);
	private final int value;

	private BDIFFaceProperty(int value) {
		this.value = value;
	}

	public static BDIFFaceProperty get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<BDIFFaceProperty> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, BDIFFaceProperty.class);
	}

	public int getValue() {
		return value;
	}

}
