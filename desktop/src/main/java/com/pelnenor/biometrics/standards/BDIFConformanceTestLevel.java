/*
 * Maps the three test levels to native codes 1 to 3; no constant has code 0. get(int) resolves a
 * code through the NTypes.getEnumMap lookup and getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Level of a conformance test.
 */
public enum BDIFConformanceTestLevel implements NEnum {
	LEVEL_1(1),
	LEVEL_2(2),
	LEVEL_3(3);

	private static final Map<Integer, BDIFConformanceTestLevel> lookup =
			NTypes.getEnumMap(BDIFConformanceTestLevel.class);
	private final int value;

	private BDIFConformanceTestLevel(int value) {
		this.value = value;
	}

	public static BDIFConformanceTestLevel get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
