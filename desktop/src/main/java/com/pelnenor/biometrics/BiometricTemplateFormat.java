/*
 * Maps template format constants to the integer codes used by the native biometrics library. A
 * lookup map turns codes back into constants, and the static block registers the enum's native
 * type.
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

public enum BiometricTemplateFormat implements NEnum {

	PROPRIETARY(0),
	MOC_COMPACT(1),
	MOC_NORMAL(2),
	;
	
	/**
	 * Built from all constants before the static block runs, so `get` can resolve codes as soon as
	 * the class is initialized.
	 */
	private static final Map<Integer, BiometricTemplateFormat> lookup = NTypes.getEnumMap(BiometricTemplateFormat.class);

	static {
		// Binds this enum's native method to the biometrics library before registering its type
		// callback.
		Native.register(BiometricTemplateFormat.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BiometricTemplateFormatTypeOf(rhValue);
			}
		}, BiometricTemplateFormat.class);
	}

	private static native int BiometricTemplateFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BiometricTemplateFormatTypeOf(rhValue));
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
	 * Resolves a native code through `lookup`; for example, 2 yields `MOC_NORMAL`.
	 */
	public static BiometricTemplateFormat get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * The integer code handed to and received from native calls.
	 */
	private int value;

	private BiometricTemplateFormat(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
