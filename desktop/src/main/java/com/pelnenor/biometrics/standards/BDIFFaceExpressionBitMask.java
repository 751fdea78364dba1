/*
 * Maps expressions to single-bit codes so several can be combined in one int: get(int) resolves
 * one code, while getSet passes a combined mask to NTypes.getEnumSet.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;
import java.util.Map;

/**
 * Facial expressions as bits; a face may show several.
 */
public enum BDIFFaceExpressionBitMask implements NEnum {
	NEUTRAL(0x01),
	/**
	 * Each code is a distinct power of two; a mask of 0x03, for example, combines NEUTRAL (0x01)
	 * and SMILE (0x02).
	 */
	SMILE(0x02),
	RAISED_EYEBROWS(0x04),
	EYES_LOOKING_AWAY(0x08),
	SQUINTING(0x10),
	FROWNING(0x20);

	private static final Map<Integer, BDIFFaceExpressionBitMask> lookup =
			NTypes.getEnumMap(BDIFFaceExpressionBitMask.class);
	private final int value;

	private BDIFFaceExpressionBitMask(int value) {
		this.value = value;
	}

	public static BDIFFaceExpressionBitMask get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<BDIFFaceExpressionBitMask> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, BDIFFaceExpressionBitMask.class);
	}

	public int getValue() {
		return value;
	}

}
