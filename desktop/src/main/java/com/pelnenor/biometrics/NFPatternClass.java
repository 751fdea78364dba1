/*
 * Maps fingerprint pattern class codes 0 to 13, one constant for each with no gaps, to constants
 * and back, and registers the enum with the native type map when the class loads. get looks a code
 * up in the map built from the constants, and getValue returns it for native calls.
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
 * Fingerprint pattern class.
 */
public enum NFPatternClass implements NEnum {

	UNKNOWN(0),
	PLAIN_ARCH(1),
	TENTED_ARCH(2),
	RADIAL_LOOP(3),
	ULNAR_LOOP(4),
	PLAIN_WHORL(5),
	CENTRAL_POCKET_LOOP(6),
	DOUBLE_LOOP(7),
	ACCIDENTAL_WHORL(8),
	WHORL(9),
	RIGHT_SLANT_LOOP(10),
	LEFT_SLANT_LOOP(11),
	SCAR(12),
	AMPUTATION(13);

	private static final Map<Integer, NFPatternClass> lookup = NTypes.getEnumMap(NFPatternClass.class);

	static {
		Native.register(NFPatternClass.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFPatternClassTypeOf(rhValue);
			}
		}, NFPatternClass.class);
	}

	private static native int NFPatternClassTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFPatternClassTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// hValue is nulled right after this, so the finally block unreferences the type handle
			// itself only when fromHandle throws.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFPatternClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NFPatternClass(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
