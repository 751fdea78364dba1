/*
 * Maps face image type codes to enum constants and back, and exposes the matching native type
 * handle. Each constant keeps its int code, and get resolves a code through a lookup map that
 * NTypes builds from the constants when the class loads. The static initializer binds the private
 * native type-of function and registers it with NTypeMap as an enum type, so nativeTypeOf works
 * only after that binding.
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

public enum FCRFaceImageType implements NEnum {
	
	BASIC(0x00),
	FULL_FRONTAL(0x01),
	TOKEN_FRONTAL(0x02),
	OTHER(0x03),
	POST_PROCESSED_FRONTAL(0x04),
	/**
	 * The three 3D constants are their 2D counterparts with bit 0x80 set, e.g. FULL_FRONTAL 0x01
	 * becomes FULL_FRONTAL_3D 0x81, so get(0x81) yields FULL_FRONTAL_3D.
	 */
	BASIC_3D(0x80),
	FULL_FRONTAL_3D(0x81),
	TOKEN_FRONTAL_3D(0x82);

	// ===========================================================
	// Constants
	// ===========================================================

	private static final Map<Integer, FCRFaceImageType> lookup = NTypes.getEnumMap(FCRFaceImageType.class);

	// ===========================================================
	// Variables
	// ===========================================================

	private int value;

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call writes a type handle into rhValue, and its status code passes through
		// NResult.check before the handle is read.
		NResult.check(FcrFaceImageTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle threw, this releases the handle the native call produced; on success
			// hValue was cleared first, so the returned NType keeps the reference.
			NObject.unref(hValue);
		}
	}

	public static FCRFaceImageType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private FCRFaceImageType(int value) {
		this.value = value;
	}

	// ===========================================================
	// Getters, setters
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Registers the native method before handing NTypeMap a callback that calls it.
		Native.register(FCRFaceImageType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FcrFaceImageTypeTypeOf(rhValue);
			}
		}, FCRFaceImageType.class);
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int FcrFaceImageTypeTypeOf(HNObjectByReference rhValue);

}
