/*
 * Maps integer compression-algorithm codes to enum constants and links the enum to its native type
 * descriptor. The static initializer builds a value-to-constant map, binds the native typeOf
 * function through JNA, and registers a callback with NTypeMap. get resolves codes through the
 * map, while nativeTypeOf asks the native library for a type handle and wraps it as an NType.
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

public enum ANImageCompressionAlgorithm implements NEnum {

	NONE(0),

	WSQ_20(1),

	JPEG_B(2),

	JPEG_L(3),

	JP2(4),

	JP2_L(5),

	PNG(6),

	VENDOR(255);

	/**
	 * Keyed by each constant's value, not its ordinal: VENDOR has ordinal 7 but code 255.
	 */
	private static final Map<Integer, ANImageCompressionAlgorithm> lookup;

	static {
		lookup = NTypes.getEnumMap(ANImageCompressionAlgorithm.class);
		// Binds the native method below to the library, so this must run before any typeOf or
		// nativeTypeOf call reaches it.
		Native.register(ANImageCompressionAlgorithm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANImageCompressionAlgorithmTypeOf(rhValue);
			}
		}, ANImageCompressionAlgorithm.class);
	}

	private static native int ANImageCompressionAlgorithmTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageCompressionAlgorithmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANImageCompressionAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANImageCompressionAlgorithm(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
