/*
 * Maps iris lighting spectrum codes to enum constants and exposes the matching native type
 * descriptor. The static block fills lookup from the constants, binds the native query, and
 * registers the enum in NTypeMap. get(int) resolves a code through lookup, and nativeTypeOf checks
 * the native status, then wraps the returned handle as an NType.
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
	DEFINED(3),
	ANIALS_RED(4),
	ANIALS_UNDEFINED(5),
	/**
	 * Codes 0 to 5 are contiguous, then OTHER jumps to 255, so get(int) has nothing to match for 6
	 * to 254.
	 */
	OTHER(255);

	private static final Map<Integer, ANIrisAcquisitionLightingSpectrum> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANIrisAcquisitionLightingSpectrum.class);
		Native.register(ANIrisAcquisitionLightingSpectrum.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANIrisAcquisitionLightingSpectrumTypeOf(rhValue); } }, ANIrisAcquisitionLightingSpectrum.class);
	}

	private static native int ANIrisAcquisitionLightingSpectrumTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status is checked before rhValue is read, so a failed native call never reaches the
		// wrapping step.
		NResult.check(ANIrisAcquisitionLightingSpectrumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After this line the handle belongs to the returned NType; the finally block releases
			// it only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANIrisAcquisitionLightingSpectrum get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANIrisAcquisitionLightingSpectrum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
