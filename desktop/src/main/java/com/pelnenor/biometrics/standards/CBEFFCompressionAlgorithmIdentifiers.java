/*
 * Names four compression algorithm codes as shorts and links the class to its native type object.
 * Loading the class registers the native method and the NTypeMap entry before nativeTypeOf can
 * run.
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

public final class CBEFFCompressionAlgorithmIdentifiers {

	/**
	 * As unsigned 16-bit numbers these codes are 0x8001, 0x8003, 0x8004 and 0x8007. Java shorts
	 * are signed, so they appear here as negative values, and comparing one with an int read as
	 * unsigned needs & 0xFFFF first.
	 */
	public static final short INCITS_TC_M1_BIOMETRICS_WSQ = -32767;
	public static final short INCITS_TC_M1_BIOMETRICS_JPEG = -32765;
	public static final short INCITS_TC_M1_BIOMETRICS_JPEG_2000 = -32764;
	public static final short INCITS_TC_M1_BIOMETRICS_PNG = -32761;

	private static native int CbeffCompressionAlgorithmIdentifiersTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffCompressionAlgorithmIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(CBEFFCompressionAlgorithmIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffCompressionAlgorithmIdentifiersTypeOf(rhValue);
			}
		}, CBEFFCompressionAlgorithmIdentifiers.class);
	}
}
