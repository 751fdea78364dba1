/*
 * Wraps native matching details as an NXMatchingDetails subclass. Its only constructor is private
 * and is called only by the factory registered with NTypeMap, so instances come from existing
 * native handles wrapped with claimHandle false. nativeTypeOf returns the native type descriptor
 * as an NType.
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

public final class NSMatchingDetails extends NXMatchingDetails {

	static {
		Native.register(NSMatchingDetails.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSMatchingDetailsTypeOf(rhValue);
			}
		}, NSMatchingDetails.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSMatchingDetails(handle, false);
			}
		});
	}

	private static native int NSMatchingDetailsTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSMatchingDetailsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
	        // Clearing hValue after a successful wrap keeps the finally block from passing the
	        // handle to unref; if fromHandle throws, the handle is still set and is unreferenced.
	        NType value = fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
	        hValue = null;
	        return value;
		} finally {
			unref(hValue);
		}
	}

	private NSMatchingDetails(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
