/*
 * Lists biometric types as bit flags and converts raw codes back into constants: get returns a
 * single constant and getSet returns a set. The static block first links the enum to its native
 * type object through JNA and NTypeMap.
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

import java.util.EnumSet;
import java.util.Map;

public enum CBEFFBiometricType implements NEnum {

	/**
	 * Every code is a distinct single bit, so several codes can be ORed into one mask; for
	 * example, FACE 0x02 | FINGER 0x08 = 0x0A.
	 */
	MULTIPLE_BIOMETRIC_TYPES_USED(0x01),
	FACE(0x02),
	VOICE(0x04),
	FINGER(0x08),
	IRIS(0x10),
	RETINA(0x20),
	HAND_GEOMETRY(0x40),
	SIGNATURE_SIGN(0x80),
	KEYSTROKE_DYNAMICS(0x100),
	LIP_MOVEMENT(0x200),
	THERMAL_FACE_IMAGE(0x400),
	THERMAL_HAND_IMAGE(0x800),
	GAIT(0x1000),
	VEIN(0x2000),
	DNA(0x4000),
	EAR(0x8000),
	FOOT(0x10000),
	SCENT(0x20000),
	FINGER_GEOMETRY(0x1000000),
	PALM_PRINT(0x2000000),
	OTHER(0x40000000),
	/**
	 * The literal 0x80000000 is a negative int, -2147483648, so getValue returns a negative number
	 * for PASSWORD.
	 */
	PASSWORD(0x80000000);

	private static final Map<Integer, CBEFFBiometricType> lookup = NTypes.getEnumMap(CBEFFBiometricType.class);

	private int value;

	public int getValue() {
		return value;
	}

	private CBEFFBiometricType(int value) {
		this.value = value;
	}

	private static native int CbeffBiometricTypeTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		}
		finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Intended for a value that holds exactly one code; use getSet for a combined mask.
	 */
	public static CBEFFBiometricType get(int value) {
		return NTypes.<CBEFFBiometricType>getEnum(value, lookup);
	}

	/**
	 * Hands a mask such as 0x0A, together with the lookup map, to NTypes.getEnumSet.
	 */
	public static EnumSet<CBEFFBiometricType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, CBEFFBiometricType.class);
	}

	static {
		Native.register(CBEFFBiometricType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricTypeTypeOf(rhValue);
			}
		}, CBEFFBiometricType.class);
	}
}
