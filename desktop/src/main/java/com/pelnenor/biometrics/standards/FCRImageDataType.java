/*
 * Maps face image data format codes to enum constants and back, and exposes the matching native
 * type handle. Codes are stored per constant and resolved through a map NTypes builds from every
 * constant at class load. The static initializer binds the native type-of function to the
 * biometrics library and registers the enum with NTypeMap.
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

public enum FCRImageDataType implements NEnum {
	
	/**
	 * Codes run contiguously from 0x00 to 0x03; getValue returns them and get maps them back, so
	 * PNG round-trips as 3.
	 */
	JPEG(0x00),
	JPEG_2000(0x01),
	JPEG_2000_LOSSLESS(0x02),
	PNG(0x03);

	// ===========================================================
	// Constants
	// ===========================================================

	private static final Map<Integer, FCRImageDataType> lookup = NTypes.getEnumMap(FCRImageDataType.class);

	// ===========================================================
	// Variables
	// ===========================================================

	private int value;

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A nonzero-style failure from the native call is left to NResult.check, so rhValue is
		// only read after the status is checked.
		NResult.check(FcrImageDataTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// Releases the handle only on the failure path, because the success path nulls hValue
			// after ownership moves to the returned NType.
			NObject.unref(hValue);
		}
	}

	/**
	 * Looks up the code in the map built from all constants; what happens for a code with no
	 * constant is decided by NTypes.getEnum.
	 */
	public static FCRImageDataType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private FCRImageDataType(int value) {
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
		// Native methods must be bound here before the type-of callback below can call them.
		Native.register(FCRImageDataType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FcrImageDataTypeTypeOf(rhValue);
			}
		}, FCRImageDataType.class);
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int FcrImageDataTypeTypeOf(HNObjectByReference rhValue);

}
