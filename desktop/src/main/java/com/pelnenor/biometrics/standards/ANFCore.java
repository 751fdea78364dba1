/*
 * Holds a pair of short coordinates, x and y, and ties the class to a native type. Loading the
 * class binds its native method to the biometrics library and registers the class in NTypeMap,
 * together with ANFCoreData and a callback that looks up the type. nativeTypeOf then fetches that
 * type and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFCoreData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFCore {

	static {
		Native.register(ANFCore.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFCoreTypeOf(rhValue);
			}
		}, ANFCore.class, ANFCoreData.class);
	}

	private static native int ANFCoreTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFCoreTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared once the wrapper owns the handle, so the finally block releases it only when
			// fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public short x;
	public short y;

	public ANFCore() {
		this((short) 0, (short) 0);
	}

	public ANFCore(short x, short y) {
		this.x = x;
		this.y = y;
	}

}
