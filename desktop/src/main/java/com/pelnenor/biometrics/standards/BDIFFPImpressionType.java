/*
 * Maps finger and palm impression types to native codes; get(int) resolves a code through the
 * NTypes.getEnumMap lookup and getValue returns the stored code.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How a finger or palm print was taken. The palm types form the range LIVE_SCAN_PALM to
 * LATENT_PALM_LIFT.
 */
public enum BDIFFPImpressionType implements NEnum {
	LIVE_SCAN_PLAIN(0),
	LIVE_SCAN_ROLLED(1),
	NONLIVE_SCAN_PLAIN(2),
	NONLIVE_SCAN_ROLLED(3),
	LATENT_IMPRESSION(4),
	LATENT_TRACING(5),
	LATENT_PHOTO(6),
	LATENT_LIFT(7),
	LIVE_SCAN_SWIPE(8),
	/**
	 * Code 9 has no constant: the finger types end at LIVE_SCAN_SWIPE (8) and the palm types start
	 * here at 10.
	 */
	LIVE_SCAN_PALM(10),
	NONLIVE_SCAN_PALM(11),
	LATENT_PALM_IMPRESSION(12),
	LATENT_PALM_TRACING(13),
	LATENT_PALM_PHOTO(14),
	LATENT_PALM_LIFT(15);

	private static final Map<Integer, BDIFFPImpressionType> lookup =
			NTypes.getEnumMap(BDIFFPImpressionType.class);
	private final int value;

	private BDIFFPImpressionType(int value) {
		this.value = value;
	}

	public static BDIFFPImpressionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
