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
 * Position of a finger or palm area. The codes are the finger and palm position codes of the
 * fingerprint interchange standards: fingers 1 to 10, palms 20 to 36.
 */
public enum NFPosition implements NEnum {

	UNKNOWN(0),
	RIGHT_THUMB(1),
	RIGHT_INDEX_FINGER(2),
	RIGHT_MIDDLE_FINGER(3),
	RIGHT_RING_FINGER(4),
	RIGHT_LITTLE_FINGER(5),
	LEFT_THUMB(6),
	LEFT_INDEX_FINGER(7),
	LEFT_MIDDLE_FINGER(8),
	LEFT_RING_FINGER(9),
	LEFT_LITTLE_FINGER(10),
	/**
	 * One image of both index fingers, segmented into RIGHT_INDEX_FINGER and LEFT_INDEX_FINGER.
	 */
	RIGHT_INDEX_LEFT_INDEX_FINGERS(16),
	UNKNOWN_PALM(20),
	RIGHT_FULL_PALM(21),
	LEFT_FULL_PALM(23),
	RIGHT_UPPER_PALM(26),
	LEFT_UPPER_PALM(28),
	RIGHT_INTERDIGITAL(31),
	RIGHT_THENAR(32),
	RIGHT_HYPOTHENAR(33),
	LEFT_INTERDIGITAL(34),
	LEFT_THENAR(35),
	LEFT_HYPOTHENAR(36);

	private static final Map<Integer, NFPosition> lookup = NTypes.getEnumMap(NFPosition.class);

	static {
		Native.register(NFPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFPositionTypeOf(rhValue);
			}
		}, NFPosition.class);
	}

	private static native int NFPositionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFPositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * True for the positions of the left hand; UNKNOWN, UNKNOWN_PALM and the two-finger position
	 * give false.
	 */
	public static boolean isLeft(NFPosition value) {
		switch (value) {
		case LEFT_THUMB:
		case LEFT_INDEX_FINGER:
		case LEFT_MIDDLE_FINGER:
		case LEFT_RING_FINGER:
		case LEFT_LITTLE_FINGER:
		case LEFT_FULL_PALM:
		case LEFT_UPPER_PALM:
		case LEFT_INTERDIGITAL:
		case LEFT_THENAR:
		case LEFT_HYPOTHENAR:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for the palm positions, codes 20 to 36, UNKNOWN_PALM included.
	 */
	public static boolean isPalm(NFPosition value) {
		return value.value >= UNKNOWN_PALM.value && value.value <= LEFT_HYPOTHENAR.value;
	}

	public boolean isLeft() {
		return isLeft(this);
	}

	private final int value;

	private NFPosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
