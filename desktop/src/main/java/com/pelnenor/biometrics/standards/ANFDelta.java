/*
 * Holds a pair of short coordinates, x and y, and ties the class to a native type. Loading the
 * class binds its native method to the biometrics library and registers the class in NTypeMap,
 * with ANFDeltaData and a type-lookup callback. nativeTypeOf reads that type through the same
 * native call and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFDeltaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFDelta {

	static {
		Native.register(ANFDelta.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFDeltaTypeOf(rhValue);
			}
		}, ANFDelta.class, ANFDeltaData.class);
	}

	private static native int ANFDeltaTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFDeltaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Dropping the local reference hands ownership to the NType, so the finally block
			// releases the handle only when wrapping fails.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public short x;
	public short y;

	public ANFDelta() {
		this((short) 0, (short) 0);
	}

	public ANFDelta(short x, short y) {
		this.x = x;
		this.y = y;
	}

}
