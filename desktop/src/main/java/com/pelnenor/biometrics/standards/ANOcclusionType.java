/*
 * Lists the occlusion kinds as constants that each carry an integer code, with OTHER set well
 * apart from the rest, and implements NEnum to expose that code. Class initialization creates the
 * constants, builds the lookup map from them, and then binds the native type query and registers
 * the enum with the type map. get maps a code back to its constant, and nativeTypeOf wraps the
 * native type handle as an NType.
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

public enum ANOcclusionType implements NEnum {

	LASHES(1),
	HEAD_COVERING(2),
	SPECULAR(3),
	SHADOW(4),
	REFLECTION(5),
	/**
	 * The jump from 5 to 255 means codes cannot index values(): OTHER has ordinal 5 but code 255.
	 */
	OTHER(255);

	// ===========================================================
	// Static initializers
	// ===========================================================

	private static final Map<Integer, ANOcclusionType> lookup = NTypes.getEnumMap(ANOcclusionType.class);

	static {
		// Binds ANOcclusionTypeTypeOf to the library before the type map or nativeTypeOf can call
		// it.
		Native.register(ANOcclusionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANOcclusionTypeTypeOf(rhValue);
			}
		}, ANOcclusionType.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANOcclusionTypeTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANOcclusionTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANOcclusionType get(int value) {
		// Conversion goes through the lookup map, which handles the gap in codes; for example,
		// get(255) yields OTHER.
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private int value;

	// ===========================================================
	// Private constructors
	// ===========================================================

	private ANOcclusionType(int value) {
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
