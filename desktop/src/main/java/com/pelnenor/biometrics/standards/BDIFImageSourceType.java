/*
 * Maps image source types to native codes 0 to 7; UNSPECIFIED is 0 while UNKNOWN is 7, not 0xFF as
 * in BDIFGender or BDIFHairColor. get(int) resolves a code through the NTypes.getEnumMap lookup
 * and getValue returns it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Source of an image.
 */
public enum BDIFImageSourceType implements NEnum {
	UNSPECIFIED(0),
	STATIC_PHOTO_UNKNOWN_SOURCE(1),
	STATIC_PHOTO_DIGITAL_CAM(2),
	STATIC_PHOTO_SCANNER(3),
	VIDEO_FRAME_UNKNOWN_SOURCE(4),
	VIDEO_FRAME_ANALOG_CAM(5),
	VIDEO_FRAME_DIGITAL_CAM(6),
	UNKNOWN(7);

	private static final Map<Integer, BDIFImageSourceType> lookup = NTypes.getEnumMap(BDIFImageSourceType.class);
	private final int value;

	private BDIFImageSourceType(int value) {
		this.value = value;
	}

	public static BDIFImageSourceType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
