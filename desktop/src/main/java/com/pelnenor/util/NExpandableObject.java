/*
 * Wraps native objects whose set of properties can grow at run time. The static block binds the
 * natives from the core library and registers the class in NTypeMap with a factory, so handles of
 * this type come back as NExpandableObject. The class is not final, so subclasses can build on it
 * through the protected constructor.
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
 * Base of native objects whose set of properties can grow at run time.
 */
public class NExpandableObject extends NObject {

	static {
		Native.register(NExpandableObject.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NExpandableObjectTypeOf(rhValue);
			}
		}, NExpandableObject.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NExpandableObject(handle, false);
			}
		});
	}

	private static native int NExpandableObjectTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing result code throws here, before the out handle is read.
		NResult.check(NExpandableObjectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local keeps the finally from releasing the reference the new NType now
			// holds.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Protected so subclasses can wrap their own handles; the registered factory calls it with
	 * claimHandle false.
	 */
	protected NExpandableObject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
