/*
 * Maps native dental image view codes to enum constants through a lookup map built once by
 * NTypes.getEnumMap. get(int) resolves a code, and getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Image view code of dental visual data.
 */
public enum ANDentalImageCode implements NEnum {
	;

	private static final Map<Integer, ANDentalImageCode> lookup = NTypes.getEnumMap(ANDentalImageCode.class);
	private final int value;

	private ANDentalImageCode(int value) {
		this.value = value;
	}

	public static ANDentalImageCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
