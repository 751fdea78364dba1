/*
 * Lists capture device technologies as constants numbered 0 through 20 and links the enum to its
 * native type. When the class loads, the static block binds the native method. It also registers
 * the enum with NTypeMap through a callback that fills a handle reference. nativeTypeOf turns that
 * handle into an NType, and get maps a stored number back to a constant via lookup.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum BDIFFPCaptureDeviceTechnology implements NEnum {
	/**
	 * Each constant's value equals its ordinal here, from 0 for UNDEFINED up to 20 for
	 * GLASS_FIBER, but get resolves through lookup rather than by position.
	 */
	UNDEFINED(0),
	WHITE_LIGHT_OPTICAL_TIR(1),
	WHITE_LIGHT_OPTICAL_DIRECT_VIEW_ON_PLATEN(2),
	WHITE_LIGHT_OPTICAL_TOUCHLESS(3),
	MONOCHROMATIC_VISIBLE_OPTICAL_TIR(4),
	MONOCHROMATIC_VISIBLE_OPTICAL_DIRECTVIEWONPLATEN(5),
	MONOCHROMATIC_VISIBLE_OPTICAL_TOUCHLESS(6),
	MONOCHROMATIC_IR_OPTICAL_TIR(7),
	MONOCHROMATIC_IR_OPTICAL_DIRECTVIEWONPLATEN(8),
	MONOCHROMATIC_IR_OPTICAL_TOUCHLESS(9),
	MULTISPECTRAL_OPTICAL_TIR(10),
	MULTISPECTRAL_OPTICAL_DIRECT_VIEW_ON_PLATEN(11),
	MULTISPECTRAL_OPTICAL_TOUCHLESS(12),
	ELECTRO_LUMINESCENT(13),
	SEMICONDUCTOR_CAPACITIVE(14),
	SEMICONDUCTOR_RF(15),
	SEMICONDUCTOR_THERMAL(16),
	PRESSURE_SENSITIVE(17),
	ULTRASOUND(18),
	MECHANICAL(19),
	GLASS_FIBER(20);

	private static final Map<Integer, BDIFFPCaptureDeviceTechnology> lookup = NTypes.getEnumMap(BDIFFPCaptureDeviceTechnology.class);
	private int value;

	static {
		Native.register(BDIFFPCaptureDeviceTechnology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPCaptureDeviceTechnologyTypeOf(rhValue);
			}
		}, BDIFFPCaptureDeviceTechnology.class);
	}

	private native static int BdifFPCaptureDeviceTechnologyTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		// Checks the status code first; the handle is read from the reference only after that
		// check.
		NResult.check(BdifFPCaptureDeviceTechnologyTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFFPCaptureDeviceTechnology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BDIFFPCaptureDeviceTechnology(int value) {
		this.value = value;
	}

	/**
	 * Returns underlying value of the enum.
	 * @return underlying value of the enum.
	 */
	public int getValue() {
		return value;
	}

}
