/*
 * Maps genders to native codes 0 to 2 plus UNKNOWN at 0xFF (255); get(int) resolves a code through
 * the lookup map and getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Gender of a subject.
 */
public enum BDIFGender implements NEnum {
	UNSPECIFIED(0),
	MALE(1),
	FEMALE(2),
	UNKNOWN(0xFF);

	private static final Map<Integer, BDIFGender> lookup = NTypes.getEnumMap(BDIFGender.class);
	private final int value;

	private BDIFGender(int value) {
		this.value = value;
	}

	public static BDIFGender get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
