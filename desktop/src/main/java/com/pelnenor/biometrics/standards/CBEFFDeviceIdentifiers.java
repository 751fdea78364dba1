/*
 * Holds a single device identifier code and registers the class with the native library and
 * NTypeMap, so that nativeTypeOf can fetch the matching native type.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class CBEFFDeviceIdentifiers {

	public static final short VENDOR_UNKNOWN_DEVICE_UNKNOWN = 1;

	private static native int CbeffDeviceIdentifiersTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffDeviceIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after the wrap leaves the reference with the returned NType. If the
			// wrap fails, the finally block still releases the reference.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(CBEFFDeviceIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffDeviceIdentifiersTypeOf(rhValue);
			}
		}, CBEFFDeviceIdentifiers.class);
	}
}
