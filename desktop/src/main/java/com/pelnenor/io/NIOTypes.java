/*
 * Holds no state: its static block registers the io type holder with the core library and lists
 * NFileAccess and NSeekOrigin with it in the type map.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Holds no state. Loading it registers the native types of the io enumerations.
 */
public final class NIOTypes {

	static {
		Native.register(NIOTypes.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NIOTypesTypeOf(rhValue);
			}
		}, NIOTypes.class, NFileAccess.class, NSeekOrigin.class);
	}

	private static native int NIOTypesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIOTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// On success the finally gets null; on a failed wrap it releases the type handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
