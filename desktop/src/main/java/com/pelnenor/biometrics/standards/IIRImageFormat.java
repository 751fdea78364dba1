/*
 * Maps native iris image format codes to constants: the codes are the even numbers 2 to 16, mono
 * and RGB in turn, and get maps a code back through the lookup map.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Format of an iris image: raw or compressed, monochrome or color.
 */
public enum IIRImageFormat implements NEnum {
	MONO_RAW(2),
	RGB_RAW(4),
	MONO_JPEG(6),
	RGB_JPEG(8),
	MONO_JPEG_LS(10),
	RGB_JPEG_LS(12),
	MONO_JPEG2000(14),
	RGB_JPEG2000(16);

	private static final Map<Integer, IIRImageFormat> lookup = NTypes.getEnumMap(IIRImageFormat.class);
	private final int value;

	private IIRImageFormat(int value) {
		this.value = value;
	}

	public static IIRImageFormat get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
