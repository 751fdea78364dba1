/*
 * Wraps a native object of the NToe type. The static block binds the native functions and
 * registers the class with NTypeMap, so handles of that native type come back as NToe instances.
 * The public constructor asks the native side for a new object and wraps its handle.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

final class NToe extends NFrictionRidge {

	static {
		Native.register(NToe.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NToeTypeOf(rhValue);
			}
		}, NToe.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that reach the registered factory are wrapped with claimHandle false,
				// unlike the public constructor, which passes true for the handle it has just
				// created.
				return new NToe(handle, false);
			}
		});
	}

	private static native int NToeTypeOf(HNObjectByReference rhValue);

	private static native int NToeCreate(HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NToeCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NToeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once fromHandle succeeds, the local is nulled so the finally block passes null to
			// unref instead of the handle the NType now holds. If fromHandle throws, the handle is
			// still set and is released there.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NToe(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NToe() {
		this(create(), true);
	}
}
