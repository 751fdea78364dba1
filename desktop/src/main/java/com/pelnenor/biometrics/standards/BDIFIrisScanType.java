/*
 * Maps iris scan types to native codes 0 to 4, UNDEFINED at 0; get(int) resolves a code through
 * the NTypes.getEnumMap lookup and getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Scan type of an iris image.
 */
public enum BDIFIrisScanType implements NEnum {
	UNDEFINED(0),
	PROGRESSIVE(1),
	INTERLACE_FRAME(2),
	INTERLACE_FIELD(3),
	CORRECTED(4);

	private static final Map<Integer, BDIFIrisScanType> lookup = NTypes.getEnumMap(BDIFIrisScanType.class);
	private final int value;

	private BDIFIrisScanType(int value) {
		this.value = value;
	}

	public static BDIFIrisScanType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
