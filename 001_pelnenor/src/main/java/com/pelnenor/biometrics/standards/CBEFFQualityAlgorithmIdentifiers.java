/*
 * Holds CBEFF quality algorithm identifier constants as 16-bit values and exposes their native
 * type descriptor. nativeTypeOf checks the native result code, then wraps the returned handle,
 * releasing it only if wrapping does not complete.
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

public final class CBEFFQualityAlgorithmIdentifiers {

	public static final short INTECH_QM = 0x001A;
	public static final short NIST_NFIQ = 0x377D;

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffQualityAlgorithmIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			success = true;
			return value;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	private static native int CbeffQualityAlgorithmIdentifiersTypeOf(HNObjectByReference rhValue);

	static {
		// JNA binds the native method of this class before NTypeMap receives the callback that
		// calls it, so the callback can reach the library.
		Native.register(CBEFFQualityAlgorithmIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffQualityAlgorithmIdentifiersTypeOf(rhValue);
			}
		}, CBEFFQualityAlgorithmIdentifiers.class);
	}
}
