/*
 * Names the kinds of scar, mark or tattoo and maps native numbers to them through lookup, which
 * NTypes builds for this enum.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Kind of a scar, mark or tattoo.
 */
public enum ANSMTSource implements NEnum {
	SCAR(0),
	MARK(1),
	TATTOO(2),
	CHEMICAL_TATTOO(3),
	BRANDED_TATTOO(4),
	CUT_TATTOO(5);

	private static final Map<Integer, ANSMTSource> lookup = NTypes.getEnumMap(ANSMTSource.class);
	private final int value;

	private ANSMTSource(int value) {
		this.value = value;
	}

	public static ANSMTSource get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Gives the number a constant was declared with, for example 2 for TATTOO and 5 for
	 * CUT_TATTOO.
	 */
	public int getValue() {
		return value;
	}

}
