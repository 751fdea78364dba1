/*
 * Enumerates two signature kinds, each carrying the int code used by the native library, and maps
 * codes back to constants. Class loading builds the lookup map, binds the native method and
 * registers the enum with NTypeMap. get resolves an int through that map, and nativeTypeOf wraps
 * the native type handle as an NType.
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

public enum ANSignatureType implements NEnum {
	SUBJECT(0),
	OFFICIAL(1);
	/**
	 * Enum constants are created before this initializer runs, so the map is built when SUBJECT
	 * and OFFICIAL already exist.
	 */
	private static final Map<Integer, ANSignatureType> lookup = NTypes.getEnumMap(ANSignatureType.class);
	static {
		Native.register(ANSignatureType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSignatureTypeTypeOf(rhValue);
			}
		}, ANSignatureType.class);
	}

	private static native int ANSignatureTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSignatureTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANSignatureType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSignatureType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
