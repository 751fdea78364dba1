/*
 * Pairs each certification scheme with its native integer code; get(int) looks a code up in the
 * map from NTypes.getEnumMap and getValue returns it back.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Certification scheme named in a certification block.
 */
public enum BDIFCertificationSchemeID implements NEnum {
	NONE(0),
	IMAGE_QUALITY_SPECIFICATION_FOR_AFIS(1),
	IMAGE_QUALITY_SPECIFICATION_FOR_PIV(2);

	/**
	 * Declared after the constants, so it is built once all three exist.
	 */
	private static final Map<Integer, BDIFCertificationSchemeID> lookup =
			NTypes.getEnumMap(BDIFCertificationSchemeID.class);
	private final int value;

	private BDIFCertificationSchemeID(int value) {
		this.value = value;
	}

	public static BDIFCertificationSchemeID get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
