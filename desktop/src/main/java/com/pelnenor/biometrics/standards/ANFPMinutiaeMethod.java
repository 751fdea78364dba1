/*
 * Maps the native codes 0 to 3 to UNSPECIFIED, AUTOMATIC, AUTOMATIC_EDITED and MANUAL. get(int)
 * resolves a code through a map built once by NTypes.getEnumMap, and getValue returns the code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How the minutiae of a record were found.
 */
public enum ANFPMinutiaeMethod implements NEnum {
	UNSPECIFIED(0),
	AUTOMATIC(1),
	AUTOMATIC_EDITED(2),
	MANUAL(3);

	private static final Map<Integer, ANFPMinutiaeMethod> lookup = NTypes.getEnumMap(ANFPMinutiaeMethod.class);
	private final int value;

	private ANFPMinutiaeMethod(int value) {
		this.value = value;
	}

	public static ANFPMinutiaeMethod get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
