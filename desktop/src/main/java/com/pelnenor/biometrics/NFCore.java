package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFCoreData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A fingerprint core: its position in pixels and the direction of its ridge flow.
 */
public final class NFCore {

	static {
		Native.register(NFCore.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFCoreTypeOf(rhValue);
			}
		}, NFCore.class, NFCoreData.class);
	}

	private static native int NFCoreTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFCoreTypeOf(rhValue));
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
	public int angle;

	public NFCore(short x, short y, int angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	/**
	 * The angle in radians.
	 */
	public double getAngle() {
		return NBiometricTypes.angleToRadians((byte) angle);
	}

	public void setAngle(double value) {
		angle = NBiometricTypes.angleFromRadians(value);
	}
}
