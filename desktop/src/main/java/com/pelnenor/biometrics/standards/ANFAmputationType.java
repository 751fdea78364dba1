/*
 * Maps the native codes 0 and 1 to AMPUTATION and UNABLE_TO_PRINT. get(int) resolves a code
 * through a map built once by NTypes.getEnumMap, and getValue returns the code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Why a finger has no print: amputated, or unable to print.
 */
public enum ANFAmputationType implements NEnum {
	AMPUTATION(0),
	UNABLE_TO_PRINT(1);

	private static final Map<Integer, ANFAmputationType> lookup = NTypes.getEnumMap(ANFAmputationType.class);
	private final int value;

	private ANFAmputationType(int value) {
		this.value = value;
	}

	public static ANFAmputationType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
