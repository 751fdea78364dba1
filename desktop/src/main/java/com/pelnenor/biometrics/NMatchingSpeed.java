/*
 * Maps three matching-speed levels to the integer codes used by the native biometrics library. It
 * registers the enum with NTypeMap so the native type resolves to this Java enum. get(int) turns a
 * native code back into a constant through a map built once at class load. nativeTypeOf wraps the
 * native type descriptor in an NType.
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

public enum NMatchingSpeed implements NEnum {

	LOW (0),

	MEDIUM (0x80),

	HIGH (0x100)
	;

	private static final Map<Integer, NMatchingSpeed> lookup;

	static {
		// Enum constants are constructed before this static block runs, so the map built here
		// already contains LOW, MEDIUM and HIGH.
		lookup = NTypes.getEnumMap(NMatchingSpeed.class);
		Native.register(NMatchingSpeed.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMatchingSpeedTypeOf(rhValue);
			}
		}, NMatchingSpeed.class);
	}

	private static native int NMatchingSpeedTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingSpeedTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
	        NType value = NObject.fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
	        hValue = null;
	        return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NMatchingSpeed get(int value) {
		return NTypes.getEnum(value, lookup);
    }

	private int value;

	private NMatchingSpeed(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
