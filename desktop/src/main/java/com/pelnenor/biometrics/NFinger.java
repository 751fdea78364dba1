/*
 * Finger sample wrapper that adds only creation and the wrong-hand flag to NFrictionRidge; image,
 * position and objects come from that base class. The public constructor makes a new native finger
 * and owns its handle. The factory registered in the static block wraps handles already held,
 * passing false.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A finger sample.
 */
public final class NFinger extends NFrictionRidge {

	static {
		Native.register(NFinger.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFingerTypeOf(rhValue);
			}
		}, NFinger.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFinger(handle, false);
			}
		});
	}

	private static native int NFingerTypeOf(HNObjectByReference rhValue);

	private static native int NFingerGetWrongHandWarning(HNObject handle, BooleanByReference rValue);

	private static native int NFingerCreate(HNObjectByReference rhValue);

	/**
	 * Called as the constructor argument, so the native finger is created and its status checked
	 * before the NObject constructor runs.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFingerCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFingerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NFinger(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFinger() {
		this(create(), true);
	}

	/**
	 * True when the finger seems to belong to the other hand than its position says.
	 */
	public boolean getWrongHandWarning() {
		// The flag is read from the native finger on each call, after its status passes
		// NResult.check.
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NFingerGetWrongHandWarning(getHandle(), rValue));
		return rValue.getValue();
	}
}
