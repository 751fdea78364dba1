/*
 * Holds one fingerprint double core as two public pixel coordinates, with no angle, and registers
 * the class as a structure type backed by NFDoubleCoreData so the record's double core list can
 * pass values to and from the library. nativeTypeOf fetches the native type object, unreferencing
 * the handle itself only if wrapping it fails.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFDoubleCoreData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A fingerprint double core: its position in pixels.
 */
public final class NFDoubleCore {

	static {
		Native.register(NFDoubleCore.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFDoubleCoreTypeOf(rhValue);
			}
		}, NFDoubleCore.class, NFDoubleCoreData.class);
	}

	private static native int NFDoubleCoreTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFDoubleCoreTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public short x;
	public short y;

	public NFDoubleCore(short x, short y) {
		this.x = x;
		this.y = y;
	}
}
