/*
 * Maps native gender codes to Java constants. Each constant keeps its code, get looks a code up in
 * a map built from the constants, and nativeTypeOf fetches the native type descriptor. The static
 * block binds the native method through JNA and registers the enum with NTypeMap.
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
 * Gender of a subject or a detected face, with the codes of the face image standard.
 */
public enum NGender implements NEnum {

	UNSPECIFIED(0),
	MALE(1),
	FEMALE(2),
	/**
	 * The codes are not contiguous: UNKNOWN is 255, so a code such as 3 matches no constant.
	 */
	UNKNOWN(255);

	private static final Map<Integer, NGender> lookup = NTypes.getEnumMap(NGender.class);

	static {
		Native.register(NGender.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NGenderTypeOf(rhValue);
			}
		}, NGender.class);
	}

	private static native int NGenderTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGenderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Looks the code up in lookup; 255 gives UNKNOWN, not a fourth position.
	 */
	public static NGender get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NGender(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
