/*
 * Converts native tattoo subclass numbers to constants through lookup, using the same pattern as
 * the other enums.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Subclass of a tattoo within its class.
 */
public enum ANTattooSubclass implements NEnum {
	/**
	 * The constant list is empty, so the only value this type can take in Java is null.
	 */
	;

	private static final Map<Integer, ANTattooSubclass> lookup = NTypes.getEnumMap(ANTattooSubclass.class);
	private final int value;

	private ANTattooSubclass(int value) {
		this.value = value;
	}

	public static ANTattooSubclass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
