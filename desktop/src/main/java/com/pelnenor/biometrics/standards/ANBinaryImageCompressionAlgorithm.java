/*
 * Maps the native compression codes 0 and 1 to NONE and FACSIMILE. get(int) resolves a code
 * through a lookup map built once by NTypes.getEnumMap, and getValue gives the code back.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Compression of a Type-5 or Type-6 binary image.
 */
public enum ANBinaryImageCompressionAlgorithm implements NEnum {
	NONE(0),
	FACSIMILE(1);

	private static final Map<Integer, ANBinaryImageCompressionAlgorithm> lookup =
			NTypes.getEnumMap(ANBinaryImageCompressionAlgorithm.class);
	private final int value;

	private ANBinaryImageCompressionAlgorithm(int value) {
		this.value = value;
	}

	public static ANBinaryImageCompressionAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
