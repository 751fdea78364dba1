/*
 * Describes an occlusion as an opacity and a type, each an enum that may be left null, in a
 * mutable class mapped to a native structure. The static block binds the native type query and
 * registers the class with ANOcclusionData; nativeTypeOf reuses that query to return an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANOcclusionData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANOcclusion</b>.
 */
public final class ANOcclusion {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		Native.register(ANOcclusion.class, NBiometrics.NATIVE_LIBRARY);
		// The callback gives the type map a way to reach the private native query.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANOcclusionTypeOf(rhValue);
			}
		}, ANOcclusion.class, ANOcclusionData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANOcclusionTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Checks the native status before the handle written into rhValue is read.
		NResult.check(ANOcclusionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once wrapped, the handle belongs to value, so the local is cleared and the finally
			// block unrefs the handle only when the wrap fails.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * - ANOcclusion opacity
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public ANOcclusionOpacity opacity;

	/**
	 * - ANOcclusion type
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public ANOcclusionType type;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANOcclusion() {
		// Both parts start as null, which the field docs allow because both are optional.
		this(null, null);
	}

	public ANOcclusion(ANOcclusionOpacity opacity, ANOcclusionType type) {
		super();
		this.opacity = opacity;
		this.type = type;
	}
}
