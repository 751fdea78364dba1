/*
 * Maps sampling rate levels to native codes, UNSPECIFIED at 0 and LEVEL_1 to LEVEL_3 at 1 to 3;
 * get(int) resolves a code through the NTypes.getEnumMap lookup and getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Spatial sampling rate of a face image, as a level.
 */
public enum BDIFFaceSpatialSamplingRateLevel implements NEnum {
	UNSPECIFIED(0),
	LEVEL_1(1),
	LEVEL_2(2),
	LEVEL_3(3);

	private static final Map<Integer, BDIFFaceSpatialSamplingRateLevel> lookup =
			NTypes.getEnumMap(BDIFFaceSpatialSamplingRateLevel.class);
	private final int value;

	private BDIFFaceSpatialSamplingRateLevel(int value) {
		this.value = value;
	}

	public static BDIFFaceSpatialSamplingRateLevel get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
