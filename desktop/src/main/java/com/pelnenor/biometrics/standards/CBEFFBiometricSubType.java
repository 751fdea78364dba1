/*
 * Enumerates body-part subtypes as integer codes and maps codes back to constants through a lookup
 * map. It links the enum to its native type object the same way the other types here do.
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

public enum CBEFFBiometricSubType implements NEnum {

	/**
	 * Each code is a side bit, LEFT 1 or RIGHT 2, plus part bits: 4 thumb, 8 pointer, 16 middle,
	 * 32 ring and 64 little, with 128 added for hand areas. For example, LEFT_THUMB 5 = 4 + 1 and
	 * RIGHT_WRIST 146 = 128 + 16 + 2.
	 */
	NO_INFORMATION_GIVEN(0),
	LEFT(1),
	RIGHT(2),
    LEFT_THUMB(5),
    LEFT_POINTER_FINGER(9),
    LEFT_MIDDLE_FINGER(17),
    LEFT_RING_FINGER(33),
    LEFT_LITTLE_FINGER(65),
    RIGHT_THUMB(6),
    RIGHT_POINTER_FINGER(10),
    RIGHT_MIDDLE_FINGER(18),
    RIGHT_RING_FINGER(34),
    RIGHT_LITTLE_FINGER(66),
    LEFT_PALM(133),
    LEFT_BACK_OF_HAND(137),
    LEFT_WRIST(145),
    RIGHT_PALM(134),
    RIGHT_BACK_OF_HAND(138),
    RIGHT_WRIST(146);

	/**
	 * Enum constants are created before other static fields, so NTypes.getEnumMap sees all
	 * nineteen constants when this map is built.
	 */
	private static final Map<Integer, CBEFFBiometricSubType> lookup = NTypes.getEnumMap(CBEFFBiometricSubType.class);

	private final int value;

	public int getValue() {
		return value;
	}

	private CBEFFBiometricSubType(int value) {
		this.value = value;
	}

	private static native int CbeffBiometricSubTypeTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricSubTypeTypeOf(rhValue));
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
	 * Looks the code up in lookup through NTypes.getEnum; for example, 34 gives RIGHT_RING_FINGER.
	 */
	public static CBEFFBiometricSubType get(int value) {
		return NTypes.<CBEFFBiometricSubType>getEnum(value, lookup);
	}

	static {
		Native.register(CBEFFBiometricSubType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricSubTypeTypeOf(rhValue);
			}
		}, CBEFFBiometricSubType.class);
	}
}
