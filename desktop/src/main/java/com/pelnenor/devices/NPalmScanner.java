/*
 * Binds the native type lookup for palm scanners and adds the class to NTypeMap so native handles
 * of this type get NPalmScanner wrappers. It adds no operations of its own beyond what NFScanner
 * provides.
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
 * Represents a fingerprint palm scanner.
 *
 * @see NFScanner
 */
public final class NPalmScanner extends NFScanner {

	///////////////////////// native methods /////////////////////////
	@SuppressWarnings("unused")
	private static native int NPalmScannerTypeOf(HNObjectByReference rhValue);

	/**
	 * Retrieves native type.
	 *
	 * @return native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing result code becomes an exception here, before the handle is read.
		NResult.check(NPalmScannerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The handle is cleared after wrapping so the finally block releases it only when
			// wrapping fails.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Native methods are bound to the device library before the type is added to the map.
		Native.register(NPalmScanner.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPalmScannerTypeOf(rhValue);
			}
		}, NPalmScanner.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// The factory wraps an existing handle, passing false for claimHandle.
				return new NPalmScanner(handle, false);
			}
		});
	}

	private NPalmScanner(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
