/*
 * Base wrapper for the native matching details of one modality. The static block binds the native
 * type-of function and registers this class with NTypeMap, along with a factory that wraps a
 * handle with claimHandle false. nativeTypeOf resolves the type through the same function.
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

/**
 * Base of the matching details of one modality, such as NSMatchingDetails for voices.
 */
public class NXMatchingDetails extends NObject {

	static {
		Native.register(NXMatchingDetails.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NXMatchingDetailsTypeOf(rhValue);
			}
		}, NXMatchingDetails.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NXMatchingDetails(handle, false);
			}
		});
	}

	private static native int NXMatchingDetailsTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NXMatchingDetailsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The constructor is protected and the class is not final, so subclasses can pass their own
	 * handle and flag up to NObject.
	 */
	protected NXMatchingDetails(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
