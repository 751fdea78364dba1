/*
 * Maps the occlusion-filling codes 0 (ZERO) and 1 (UNIT) to enum constants and links the enum to
 * its native type. The static block binds the native function to the biometrics library through
 * JNA and registers a callback so NTypeMap can ask the library for this enum's type.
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

public enum IIRIrisOcclusionFilling implements NEnum {
	/**
	 * A cartesian image with occluded pixels replaced with zeroes is provided.
	 */
	ZERO(0),
	/**
	 * A cartesian image with occluded pixels replaced with ones is provided.
	 */
	UNIT(1);

	private static final Map<Integer, IIRIrisOcclusionFilling> lookup = NTypes.getEnumMap(IIRIrisOcclusionFilling.class);

	private static native int IirIrisOcclusionFillingTypeOf(HNObjectByReference nType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		// The status code is checked before the out-reference is read.
		NResult.check(IirIrisOcclusionFillingTypeOf(nTypeRef));
		HNObject hNType = nTypeRef.getValue();

		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	/**
	 * Looks the numeric code up in the map that NTypes built from the constants, for example 1 for
	 * UNIT.
	 */
	public static IIRIrisOcclusionFilling get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRIrisOcclusionFilling(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		Native.register(IIRIrisOcclusionFilling.class, NBiometrics.NATIVE_LIBRARY);
		// Registration runs at class initialization, so it is in place before nativeTypeOf or get
		// can be called.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference phType) {
				return IIRIrisOcclusionFilling.IirIrisOcclusionFillingTypeOf(phType);
			}
		}, IIRIrisOcclusionFilling.class);
	}
}
