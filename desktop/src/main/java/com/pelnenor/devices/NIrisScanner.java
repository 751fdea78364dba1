/*
 * Wraps native iris scanner handles, adding nothing beyond the native type lookup and the factory
 * that builds instances.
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

/**
 * Represents an iris scanner.
 */
public final class NIrisScanner extends NDevice {

	///////////////////////// native methods /////////////////////////
	private static native int NIrisScannerTypeOf(HNObjectByReference rhValue);

	static {
		// Binds the native type query before the registration below, whose callback calls it.
		Native.register(NIrisScanner.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NIrisScannerTypeOf(rhValue);
			}
		}, NIrisScanner.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NIrisScanner(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisScannerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Cleared after wrapping, so the finally block releases the handle only when
			// fromHandle fails.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NIrisScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
