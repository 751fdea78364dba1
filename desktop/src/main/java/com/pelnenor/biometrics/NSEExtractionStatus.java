/*
 * Maps the native extraction status codes 0 and 1 to enum constants and exposes the native type of
 * this enum. The lookup map is built once from the constants when the class initializes, and
 * get(int) resolves a code by passing it to NTypes.getEnum with that map. The static block then
 * binds the native type-of function and registers the enum with NTypeMap.
 */
package com.pelnenor.biometrics;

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
 * Result of an NSExtractor extraction. NONE means that a streamed extraction needs more sound.
 */
@Deprecated
public enum NSEExtractionStatus implements NEnum {

	NONE(0),
	TEMPLATE_CREATED(1);

	/**
	 * This field is declared after the constants, so every constant already exists when the map is
	 * built.
	 */
	private static final Map<Integer, NSEExtractionStatus> lookup = NTypes.getEnumMap(NSEExtractionStatus.class);

	static {
		Native.register(NSEExtractionStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSEExtractionStatusTypeOf(rhValue);
			}
		}, NSEExtractionStatus.class);
	}

	private static native int NSEExtractionStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSEExtractionStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// hValue is set to null after a successful wrap, so the finally block hands the handle
			// to unref only when fromHandle threw.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NSEExtractionStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NSEExtractionStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
