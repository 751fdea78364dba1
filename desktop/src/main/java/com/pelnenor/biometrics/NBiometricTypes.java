package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Holds no state. Loading it registers the native types of the biometric value types, and it
 * converts the angles kept in templates: 256 angle units make a full turn, so one unit is 1.40625
 * degrees.
 */
public final class NBiometricTypes {

	static {
		Native.register(NBiometricTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTypesTypeOf(rhValue);
			}
		}, NBiometricTypes.class, NBiometricStatus.class, NBiometricType.class, NFPosition.class, NFImpressionType.class,
				NEPosition.class, NGender.class);
	}

	private static native int NBiometricTypesTypeOf(HNObjectByReference rhValue);

	private static final int UNITS_PER_TURN = 256;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTypesTypeOf(rhValue));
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
	 * The byte is read as unsigned, 0 to 255.
	 */
	public static double angleToRadians(byte value) {
		return (value & 0xFF) * 2 * Math.PI / UNITS_PER_TURN;
	}

	public static float angleToDegrees(byte value) {
		return (value & 0xFF) * 360f / UNITS_PER_TURN;
	}

	/**
	 * Rounds to the nearest unit and wraps into 0 to 255, so -90 degrees gives 192.
	 */
	public static int angleFromRadians(double value) {
		return Math.floorMod(Math.round(value * UNITS_PER_TURN / (2 * Math.PI)), UNITS_PER_TURN);
	}

	public static int angleFromDegrees(float value) {
		return Math.floorMod(Math.round(value * UNITS_PER_TURN / 360f), UNITS_PER_TURN);
	}

	private NBiometricTypes() {
	}
}
