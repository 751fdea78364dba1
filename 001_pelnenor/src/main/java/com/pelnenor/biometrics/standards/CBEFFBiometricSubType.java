/*
 * Enumerates CBEFF biometric subtype bit values and their named combinations, with lookups from a
 * raw int to one constant or to a set. Composite constants are built by ORing earlier single-bit
 * constants, which works because enum constants are constructed in declaration order. The lookup
 * map is built after all constants exist. The static block then binds the native type-of function
 * that nativeTypeOf calls.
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

public enum CBEFFBiometricSubType implements NEnum {

	LEFT(0x01),
	RIGHT(0x02),
	THUMB(0x04),
	POINTER_FINGER(0x08),
	MIDDLE_FINGER(0x10),
	RING_FINGER(0x20),
	LITTLE_FINGER(0x40),
	VEIN_MASK(0x80),
	/**
	 * The vein location bits reuse the values of finger bits, so VEIN_PALM equals THUMB at 0x04.
	 * They appear together with VEIN_MASK in the palm, back of hand and wrist constants below.
	 */
	VEIN_PALM(0x04),
	VEIN_BACK_OF_HAND(0x08),
	VEIN_WRIST(0x10),
	/**
	 * Example: LEFT_THUMB is 0x01 | 0x04 = 0x05, and RIGHT_PALM below is 0x80 | 0x02 | 0x04 =
	 * 0x86.
	 */
	LEFT_THUMB(LEFT.getValue() | THUMB.getValue()),
	LEFT_POINTER_FINGER(LEFT.getValue() | POINTER_FINGER.getValue()),
	LEFT_MIDDLE_FINGER(LEFT.getValue() | MIDDLE_FINGER.getValue()),
	LEFT_RING_FINGER(LEFT.getValue() | RING_FINGER.getValue()),
	LEFT_LITTLE_FINGER(LEFT.getValue() | LITTLE_FINGER.getValue()),
	RIGHT_THUMB(RIGHT.getValue() | THUMB.getValue()),
	RIGHT_POINTER_FINGER(RIGHT.getValue() | POINTER_FINGER.getValue()),
	RIGHT_MIDDLE_FINGER(RIGHT.getValue() | MIDDLE_FINGER.getValue()),
	RIGHTT_RING_FINGER(RIGHT.getValue() | RING_FINGER.getValue()),
	RIGHT_LITTLE_FINGER(RIGHT.getValue() | LITTLE_FINGER.getValue()),
	LEFT_PALM(VEIN_MASK.getValue() | LEFT.getValue() | VEIN_PALM.getValue()),
	LEFT_BACK_OF_HAND(VEIN_MASK.getValue() | LEFT.getValue() | VEIN_BACK_OF_HAND.getValue()),
	LEFT_WRIST(VEIN_MASK.getValue() | LEFT.getValue() | VEIN_WRIST.getValue()),
	RIGHT_PALM(VEIN_MASK.getValue() | RIGHT.getValue() | VEIN_PALM.getValue()),
	RIGHT_BACK_OF_HAND(VEIN_MASK.getValue() | RIGHT.getValue() | VEIN_BACK_OF_HAND.getValue()),
	RIGHT_WRIST(VEIN_MASK.getValue() | RIGHT.getValue() | VEIN_WRIST.getValue());

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricSubTypeTypeOf(rhValue));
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

	public static CBEFFBiometricSubType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * A value of -1 has every bit set and returns all constants directly. Any other value is
	 * handed to NTypes.getEnumSet with the lookup map.
	 */
	public static EnumSet<CBEFFBiometricSubType> getSet(int value) {
		if (value == -1) {
			return EnumSet.allOf(CBEFFBiometricSubType.class);
		}
		return NTypes.getEnumSet(value, lookup, CBEFFBiometricSubType.class);
	}

	private int value;

	private CBEFFBiometricSubType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int CbeffBiometricSubTypeTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, CBEFFBiometricSubType> lookup = NTypes.getEnumMap(CBEFFBiometricSubType.class);

	static {
		Native.register(CBEFFBiometricSubType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricSubTypeTypeOf(rhValue);
			}
		}, CBEFFBiometricSubType.class);
	}
}
