/*
 * Binds the native finger scanner functions and registers a factory, so handles of that native
 * type become NFingerScanner objects. The constructor is private, so instances come only from that
 * factory.
 */
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NFingerScanner extends NFScanner {

	static {
		Native.register(NFingerScanner.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFingerScannerTypeOf(rhValue);
			}
		}, NFingerScanner.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFingerScanner(handle, false);
			}
		});
	}
	private static native int NFingerScannerTypeOf(HNObjectByReference rhValue);

	/**
	 * Fetches the native type descriptor. Clearing hValue after wrapping leaves the finally
	 * block's unref acting only when the wrap fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFingerScannerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NFingerScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
