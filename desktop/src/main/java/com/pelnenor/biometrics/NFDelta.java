/*
 * Holds one fingerprint delta as plain public fields, a pixel position and three angles in native
 * units, and registers the class as a structure type backed by NFDeltaData. Each getter converts
 * its stored angle to radians and each setter converts radians back, both through NBiometricTypes.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFDeltaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A fingerprint delta: its position in pixels and the directions of its three ridge arms.
 */
public final class NFDelta {

	static {
		Native.register(NFDelta.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFDeltaTypeOf(rhValue);
			}
		}, NFDelta.class, NFDeltaData.class);
	}

	private static native int NFDeltaTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFDeltaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public short x;
	public short y;
	/**
	 * Angle in the units of NBiometricTypes: 256 units make a full turn.
	 */
	public int angle1;
	/**
	 * angle2 and angle3 use the same units as angle1.
	 */
	public int angle2;
	public int angle3;

	public NFDelta(short x, short y, int angle1, int angle2, int angle3) {
		this.x = x;
		this.y = y;
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.angle3 = angle3;
	}

	/**
	 * Angle 1 in radians.
	 */
	public double getAngle1() {
		// The int is narrowed to a byte first, so only its low eight bits count: a stored 200
		// becomes -56, and 256 becomes 0, the same as a stored 0.
		return NBiometricTypes.angleToRadians((byte) angle1);
	}

	public void setAngle1(double value) {
		// Stores whatever angleFromRadians returns, so the field stays in native units rather than
		// radians.
		angle1 = NBiometricTypes.angleFromRadians(value);
	}

	/**
	 * Angle 2 in radians.
	 */
	public double getAngle2() {
		return NBiometricTypes.angleToRadians((byte) angle2);
	}

	public void setAngle2(double value) {
		angle2 = NBiometricTypes.angleFromRadians(value);
	}

	/**
	 * Angle 3 in radians.
	 */
	public double getAngle3() {
		return NBiometricTypes.angleToRadians((byte) angle3);
	}

	public void setAngle3(double value) {
		angle3 = NBiometricTypes.angleFromRadians(value);
	}
}
