/*
 * Maps validation levels to native integer codes: each constant stores its code, get(int) resolves
 * a code through the lookup map built by NTypes.getEnumMap, and getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How strictly a transaction and its records are checked.
 */
public enum ANValidationLevel implements NEnum {
	MINIMAL(0),
	STANDARD(1);

	private static final Map<Integer, ANValidationLevel> lookup = NTypes.getEnumMap(ANValidationLevel.class);
	private final int value;

	private ANValidationLevel(int value) {
		this.value = value;
	}

	public static ANValidationLevel get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
