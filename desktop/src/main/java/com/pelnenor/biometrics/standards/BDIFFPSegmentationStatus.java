/*
 * Maps segmentation outcomes to native codes 0 to 2, with UNKNOWN at 0; get(int) resolves a code
 * through the NTypes.getEnumMap lookup and getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Outcome of segmenting a multi-finger image.
 */
public enum BDIFFPSegmentationStatus implements NEnum {
	UNKNOWN(0),
	SUCCEEDED(1),
	FAILED(2);

	private static final Map<Integer, BDIFFPSegmentationStatus> lookup =
			NTypes.getEnumMap(BDIFFPSegmentationStatus.class);
	private final int value;

	private BDIFFPSegmentationStatus(int value) {
		this.value = value;
	}

	public static BDIFFPSegmentationStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
