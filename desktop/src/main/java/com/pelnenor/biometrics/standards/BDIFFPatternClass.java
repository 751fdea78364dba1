/*
 * Maps fingerprint pattern classes to native codes 0 to 16 with no gaps, UNKNOWN at 0; each
 * constant stores its code, get(int) resolves a code through the NTypes.getEnumMap lookup and
 * getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Fingerprint pattern class.
 */
public enum BDIFFPatternClass implements NEnum {
	UNKNOWN(0),
	PLAIN_ARCH(1),
	TENTED_ARCH(2),
	RADIAL_LOOP(3),
	ULNAR_LOOP(4),
	PLAIN_WHORL(5),
	CENTRAL_POCKET_LOOP(6),
	DOUBLE_LOOP(7),
	ACCIDENTAL_WHORL(8),
	WHORL(9),
	RIGHT_SLANT_LOOP(10),
	LEFT_SLANT_LOOP(11),
	SCAR(12),
	AMPUTATION(13),
	UNABLE_TO_PRINT(14),
	UNABLE_TO_CLASSIFY(15),
	DISSOCIATED_RIDGES(16);

	private static final Map<Integer, BDIFFPatternClass> lookup = NTypes.getEnumMap(BDIFFPatternClass.class);
	private final int value;

	private BDIFFPatternClass(int value) {
		this.value = value;
	}

	public static BDIFFPatternClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
