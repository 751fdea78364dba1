/*
 * Maps native integer codes to enum constants through a lookup map built once by
 * NTypes.getEnumMap. get(int) resolves a code against that map, and getValue returns the code a
 * constant holds.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Lip print characterization code of a cheiloscopic (lip print) record.
 */
public enum ANCheiloscopicCharacterizationCode implements NEnum {
	;

	private static final Map<Integer, ANCheiloscopicCharacterizationCode> lookup =
			NTypes.getEnumMap(ANCheiloscopicCharacterizationCode.class);
	private final int value;

	private ANCheiloscopicCharacterizationCode(int value) {
		this.value = value;
	}

	public static ANCheiloscopicCharacterizationCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
