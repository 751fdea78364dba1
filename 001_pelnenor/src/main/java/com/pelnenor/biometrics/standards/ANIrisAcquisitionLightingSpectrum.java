/*
 * Maps integer iris lighting-spectrum codes to enum constants and ties the enum to its native type
 * descriptor. It uses the same static setup: a value map, then the JNA binding, then NTypeMap
 * registration.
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

public enum ANIrisAcquisitionLightingSpectrum implements NEnum {

	UNSPECIFIED(0),

	NIR(1),

	VIS(2),

	OTHER(255);

	/**
	 * Keyed by value, so OTHER resolves from 255 even though its ordinal is 3.
	 */
	private static final Map<Integer, ANIrisAcquisitionLightingSpectrum> lookup;

	static {
		lookup = NTypes.getEnumMap(ANIrisAcquisitionLightingSpectrum.class);
		Native.register(ANIrisAcquisitionLightingSpectrum.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANIrisAcquisitionLightingSpectrumTypeOf(rhValue);
			}
		}, ANIrisAcquisitionLightingSpectrum.class);
	}

	private static native int ANIrisAcquisitionLightingSpectrumTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANIrisAcquisitionLightingSpectrumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands the handle to the returned NType, so the finally block
			// unrefs the handle only when fromHandle throws and otherwise passes null.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANIrisAcquisitionLightingSpectrum get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Native code for this constant, returned by getValue and used as its key in lookup.
	 */
	private int value;

	ANIrisAcquisitionLightingSpectrum(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
