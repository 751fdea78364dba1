/*
 * Names the ways a signature can be held and converts between these constants and their native
 * numbers through lookup.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How a Type-8 signature is held: a scanned image, or pen vectors.
 */
public enum ANSignatureRepresentationType implements NEnum {
	SCANNED_UNCOMPRESSED(0),
	SCANNED_COMPRESSED(1),
	VECTOR(2);

	/**
	 * Built once when the enum class is initialized; get looks up every requested number in it.
	 */
	private static final Map<Integer, ANSignatureRepresentationType> lookup =
			NTypes.getEnumMap(ANSignatureRepresentationType.class);
	private final int value;

	private ANSignatureRepresentationType(int value) {
		this.value = value;
	}

	public static ANSignatureRepresentationType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Returns the declared number, for example 0 for SCANNED_UNCOMPRESSED and 2 for VECTOR.
	 */
	public int getValue() {
		return value;
	}

}
