/*
 * Maps native capture-device technology codes to constants; get turns a code back into a constant
 * through the lookup map built from all constants.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Technology of the device that captured an iris image.
 */
public enum IIRCaptureDeviceTechnology implements NEnum {
	UNSPECIFIED(0),
	CMOS_OR_CCD(1);

	private static final Map<Integer, IIRCaptureDeviceTechnology> lookup =
			NTypes.getEnumMap(IIRCaptureDeviceTechnology.class);
	private final int value;

	private IIRCaptureDeviceTechnology(int value) {
		this.value = value;
	}

	public static IIRCaptureDeviceTechnology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public int getValue() {
		return value;
	}

}
