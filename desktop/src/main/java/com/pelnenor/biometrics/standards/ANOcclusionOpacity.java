/*
 * Enumerates four occlusion opacity levels, each with a fixed integer code, and implements NEnum
 * so that getValue exposes that code. At class initialization the lookup map is built from the
 * constants, and then the static block binds the native type query and registers the enum in the
 * type map. get turns a code back into a constant through the map, and nativeTypeOf returns the
 * native type as an NType.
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

public enum ANOcclusionOpacity implements NEnum {

	/**
	 * Codes start at 1, so they differ from ordinals: TOTAL has ordinal 0 but code 1.
	 */
	TOTAL(1),
	INTERFERENCE(2),
	PARTIAL_LIGHT(3),
	PARTIAL_SHADOW(4);

	// ===========================================================
	// Static initializers
	// ===========================================================

	private static final Map<Integer, ANOcclusionOpacity> lookup = NTypes.getEnumMap(ANOcclusionOpacity.class);

	static {
		Native.register(ANOcclusionOpacity.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANOcclusionOpacityTypeOf(rhValue);
			}
		}, ANOcclusionOpacity.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANOcclusionOpacityTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANOcclusionOpacityTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local stops the finally block from unref'ing the handle that is now
			// wrapped in value.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANOcclusionOpacity get(int value) {
		// Resolves the code through the lookup map rather than values(), because codes are not
		// ordinals; code 3 resolves to PARTIAL_LIGHT.
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private int value;

	// ===========================================================
	// Private constructors
	// ===========================================================

	private ANOcclusionOpacity(int value) {
		this.value = value;
	}

	// ===========================================================
	// Public properties
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}
}
