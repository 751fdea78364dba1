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

import java.util.EnumSet;
import java.util.Map;

/**
 * Ways in which a face image fails the ICAO photo rules, one bit each; getSet splits a mask. YAW,
 * PITCH and ROLL name the head turn to correct; TOO_NEAR and the compass names tell that the face
 * is too close to the camera or too near an image edge (north is the top edge).
 */
public enum NICAOWarning implements NEnum {

	YAW_LEFT(0x0001),
	YAW_RIGHT(0x0002),
	PITCH_UP(0x0004),
	PITCH_DOWN(0x0008),
	ROLL_LEFT(0x0010),
	ROLL_RIGHT(0x0020),
	TOO_NEAR(0x0040),
	TOO_NORTH(0x0080),
	TOO_SOUTH(0x0100),
	TOO_EAST(0x0200),
	TOO_WEST(0x0400);

	private static final Map<Integer, NICAOWarning> lookup = NTypes.getEnumMap(NICAOWarning.class);

	static {
		Native.register(NICAOWarning.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NICAOWarningTypeOf(rhValue);
			}
		}, NICAOWarning.class);
	}

	private static native int NICAOWarningTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NICAOWarningTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NICAOWarning get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NICAOWarning> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NICAOWarning.class);
	}

	private final int value;

	private NICAOWarning(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
