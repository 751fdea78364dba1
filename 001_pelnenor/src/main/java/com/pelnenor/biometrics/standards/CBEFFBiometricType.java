/*
 * Maps CBEFF biometric type codes to enum constants and exposes the native type descriptor for the
 * enum. Apart from NO_INFORMATION_GIVEN at 0, each code is a single bit. get resolves an int
 * through a map built once all constants exist, and the static block binds the native type-of
 * function before nativeTypeOf can run.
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

public enum CBEFFBiometricType implements NEnum {

	NO_INFORMATION_GIVEN(0),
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
	GAIT(0x1000),
	VEIN(0x2000),
	DNA(0x4000),
	EAR(0x8000),
	FOOT(0x0001_0000),
	SCENT(0x0002_0000),
	OTHER(0x4000_0000),
	/**
	 * The literal 0x8000_0000 sets the sign bit of an int, so PASSWORD's value reads as
	 * -2147483648 as a signed Java int.
	 */
	PASSWORD(0x8000_0000);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			success = true;
			return value;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	public static CBEFFBiometricType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private CBEFFBiometricType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int CbeffBiometricTypeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, CBEFFBiometricType> lookup = NTypes.getEnumMap(CBEFFBiometricType.class);

	static {
		Native.register(CBEFFBiometricType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricTypeTypeOf(rhValue);
			}
		}, CBEFFBiometricType.class);
	}
}
