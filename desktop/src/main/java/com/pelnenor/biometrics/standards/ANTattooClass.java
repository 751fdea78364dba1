/*
 * Names the general tattoo classes and converts native numbers to constants through a lookup map
 * from NTypes.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * General class of a tattoo.
 */
public enum ANTattooClass implements NEnum {
	HUMAN(0),
	ANIMAL(1),
	PLANT(2),
	FLAG(3),
	OBJECT(4),
	ABSTRACT(5),
	SYMBOL(6),
	OTHER(7);

	private static final Map<Integer, ANTattooClass> lookup = NTypes.getEnumMap(ANTattooClass.class);
	private final int value;

	private ANTattooClass(int value) {
		this.value = value;
	}

	public static ANTattooClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Returns the declared number, which runs from 0 for HUMAN to 7 for OTHER in declaration
	 * order.
	 */
	public int getValue() {
		return value;
	}

}
