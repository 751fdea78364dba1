/*
 * Maps the two encodings to native codes 0 and 1; get(int) turns a code back into a constant
 * through the NTypes.getEnumMap lookup, and getValue gives the code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Encoding of a saved transaction: the traditional format or XML.
 */
public enum BDIFEncodingType implements NEnum {
	TRADITIONAL(0),
	XML(1);

	private static final Map<Integer, BDIFEncodingType> lookup = NTypes.getEnumMap(BDIFEncodingType.class);
	private final int value;

	private BDIFEncodingType(int value) {
		this.value = value;
	}

	public static BDIFEncodingType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
