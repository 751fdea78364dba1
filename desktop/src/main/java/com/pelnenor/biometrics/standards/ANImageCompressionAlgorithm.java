/*
 * Enum constants carry integer codes for image compression algorithms. The static initializer
 * binds the native function to the biometrics library and registers the enum with the type map
 * through a callback into that function. nativeTypeOf asks the native side for a type handle and
 * wraps it, while get turns a code back into its constant through a lookup map.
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

/**
 * Enumerates values of ANSI/NIST compression algorithms.
 */
public enum ANImageCompressionAlgorithm implements NEnum {

	/**
	 * Unspecified.
	 */
	UNSPECIFIED(-1),
	/**
	 * No compression.
	 */
	NONE(0),
	/**
	 * WSQ 2.0
	 */
	WSQ_20(1),
	/**
	 * JPEG-B
	 */
	JPEG_B(2),
	/**
	 * JPEG-L
	 */
	JPEG_L(3),
	/**
	 * JPEG 2000
	 */
	JP2(4),
	/**
	 * JPEG 2000 lossless
	 */
	JP2_L(5),
	/**
	 * Portable Network Graphics image
	 */
	PNG(6),
	/**
	 * Vendor specific compression algorithm.
	 */
	VENDOR(255);

	static {
		// Registration must run before any native call, and this block runs before either method
		// can be used.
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
		final int result = ANImageCompressionAlgorithmTypeOf(rhValue);
		// Checking the result first keeps a failed call from reading an unset handle.
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the handle hands it to the wrapper, so the finally block releases it only
			// if wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Codes are not contiguous (UNSPECIFIED is -1, VENDOR is 255), so lookup goes through a map
	 * rather than ordinals.
	 */
	private static final Map<Integer, ANImageCompressionAlgorithm> LOOKUP = NTypes.getEnumMap(ANImageCompressionAlgorithm.class);

	public static ANImageCompressionAlgorithm get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	private ANImageCompressionAlgorithm(int value) {
		this.value = value;
	}

	private int value;

	@Override
	public int getValue() {
		return this.value;
	}
}
