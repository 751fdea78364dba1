/*
 * Mutable value object holding a position, a type, an angle stored as one byte, quality, curvature
 * and g, with helpers that convert the stored angle to and from degrees and radians through
 * NBiometricTypes. Loading the class binds its native methods and registers it with NTypeMap
 * alongside NFMinutiaData. toString copies the fields into an NFMinutiaData and has the library
 * format them.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFMinutiaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class NFMinutia {

	static {
		// JNA direct mapping binds the private native methods below to the biometrics library; the
		// type-of callback registered next calls NFMinutiaTypeOf, so it relies on this binding.
		Native.register(NFMinutia.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaTypeOf(rhValue);
			}
		}, NFMinutia.class, NFMinutiaData.class);
		Native.register(NFMinutia.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int NFMinutiaTypeOf(HNObjectByReference rhValue);

	private static native int NFMinutiaToStringN(NFMinutiaData hValue, HNString format, HNStringByReference rhValue);

	/**
	 * hValue is nulled once fromHandle succeeds, so the finally block passes null to unref and the
	 * handle stays with the returned NType; if fromHandle throws, the handle is still set and gets
	 * released.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaTypeOf(rhValue));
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
	 * Only negative results are refused; anything from 0 up is cast to byte, so for example 200 is
	 * stored as -56.
	 */
	private static byte checkAngle(int angle) {
		if (angle < 0) throw new IllegalArgumentException("Invalid angle");
		return (byte)(angle);
	}

	public short x;
	public short y;
	public NFMinutiaType type;
	public byte angle;
	public byte quality;
	public short curvature;
	public short g;

	public NFMinutia() {
		this((short)0, (short)0, NFMinutiaType.UNKNOWN, (byte)0);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, byte angle) {
		// Defaults: quality 0, curvature and g both 0xFF (255).
		this(x, y, type, angle, (byte)0, (short)0xFF, (short)0xFF);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, double angle) {
		this(x, y, type, checkAngle(NBiometricTypes.angleFromRadians(angle)), (byte)0, (short)0xFF, (short)0xFF);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, double angle, byte quality, short curvature, short g) {
		this(x, y, type, checkAngle(NBiometricTypes.angleFromRadians(angle)), quality, curvature, g);
	}

	public NFMinutia(short x, short y, NFMinutiaType type, byte angle, byte quality, short curvature, short g) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.angle = angle;
		this.quality = quality;
		this.curvature = curvature;
		this.g = g;
	}

	public float getAngleDeg() {
		return NBiometricTypes.angleToDegrees(angle);
	}

	public void setAngleDeg(float value) {
		this.angle = checkAngle(NBiometricTypes.angleFromDegrees(value));
	}

	public double getAngle() {
		return NBiometricTypes.angleToRadians(angle);
	}

	public void setAngle(double value) {
		this.angle = checkAngle(NBiometricTypes.angleFromRadians(value));
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * Nested finally blocks release the native string, then the NFMinutiaData, then the format
	 * wrapper, the reverse of their creation, both on success and when NResult.check throws;
	 * toString() passes a null format.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		String result;
		try {
			NFMinutiaData value = new NFMinutiaData();
			try {
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NFMinutiaToStringN(value, f.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					result = NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				value.dispose();
			}
		} finally {
			f.dispose();
		}
		return result;
	}
}
