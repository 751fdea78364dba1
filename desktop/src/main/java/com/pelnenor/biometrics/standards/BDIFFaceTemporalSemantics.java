/*
 * Maps the temporal semantics of face images to native codes 0 to 2, UNSPECIFIED at 0; get(int)
 * resolves a code through the NTypes.getEnumMap lookup and getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How the images of a face record relate in time.
 */
public enum BDIFFaceTemporalSemantics implements NEnum {
	UNSPECIFIED(0),
	SINGLE_IMAGE(1),
	IMAGE_SEQUENCE(2);

	private static final Map<Integer, BDIFFaceTemporalSemantics> lookup =
			NTypes.getEnumMap(BDIFFaceTemporalSemantics.class);
	private final int value;

	private BDIFFaceTemporalSemantics(int value) {
		this.value = value;
	}

	public static BDIFFaceTemporalSemantics get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
