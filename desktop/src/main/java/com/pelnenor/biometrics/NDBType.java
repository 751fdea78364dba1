/*
 * Maps native integer codes for database value kinds to enum constants and exposes the native type
 * object describing them. The static initializer builds the code-to-constant lookup, binds the
 * native method to the biometrics library, and registers this enum's type lookup with the type
 * map.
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

public enum NDBType implements NEnum {
	NONE(0x00000000),
	STRING(0x00000001),
	INTEGER(0x00000002),
	BLOB(0x00000004);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDBTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands ownership of the handle to the returned wrapper, so the
			// finally block releases it only when wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NDBTypeTypeOf(HNObjectByReference rhValue);

	public static NDBType get(int value) {
		// Resolves a raw native code through the map built in the static initializer.
		return NTypes.getEnum(value, lookup);
	}

	private static final Map<Integer, NDBType> lookup;

	private int value;

	private NDBType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		lookup = NTypes.getEnumMap(NDBType.class);
		Native.register(NDBType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDBTypeTypeOf(rhValue);
			}
		}, NDBType.class);
	}
}
