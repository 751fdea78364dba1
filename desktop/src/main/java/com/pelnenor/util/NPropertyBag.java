/*
 * Wraps a native property bag handle as a Java object and tells the type map how to make that
 * wrapper. The static block binds the natives and registers a function that fetches the native
 * type together with a factory for wrappers. nativeTypeOf asks the native side for the type and
 * passes its reference on to the returned NType.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A native set of named values, passed to and returned from native calls.
 */
public final class NPropertyBag extends NObject {

	static {
		// Binds the private natives of this class to the core library before anything below can
		// call them.
		Native.register(NPropertyBag.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPropertyBagTypeOf(rhValue);
			}
		}, NPropertyBag.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPropertyBag(handle, false);
			}
		});
	}

	private static native int NPropertyBagTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyBagTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// fromHandle has taken over the reference, so hValue is cleared and the finally block
			// releases it only when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NPropertyBag(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
