/*
 * Gives minutia types enum constants numbered -1 to 3 and connects the enum to its native type.
 * Loading the class binds the native query and registers the enum with NTypeMap. nativeTypeOf
 * wraps the resulting handle as an NType, and get maps a number back to a constant.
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

public enum BDIFFPMinutiaType implements NEnum {
	/**
	 * Values are not ordinals here: UNSPECIFIED has ordinal 0 but value -1, and END has ordinal 2
	 * but value 1, so conversions must use getValue and get.
	 */
	UNSPECIFIED(-1),
	UNKNOWN(0),
	END(1),
	BIFURCATION(2),
	OTHER(3);

	private static final Map<Integer, BDIFFPMinutiaType> lookup = NTypes.getEnumMap(BDIFFPMinutiaType.class);
	private int value;

	static {
		Native.register(BDIFFPMinutiaType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPMinutiaTypeTypeOf(rhValue);
			}
		}, BDIFFPMinutiaType.class);
	}

	private native static int BdifFPMinutiaTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPMinutiaTypeTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFFPMinutiaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BDIFFPMinutiaType(int value) {
		this.value = value;
	}

	/**
	 * Returns underlying value of the enum.
	 * @return underlying value of the enum.
	 */
	public int getValue() {
		return value;
	}

}
