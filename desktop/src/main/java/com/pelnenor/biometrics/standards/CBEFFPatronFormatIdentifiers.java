/*
 * Holds patron format identifiers as short constants in three named groups and links the class to
 * a native type descriptor. During class initialization the static block binds the native method
 * to the library and then gives NTypeMap a callback that calls it. nativeTypeOf calls the same
 * native function, checks its status and wraps the returned handle as an NType.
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

/**
 * Values repeat across the name groups: NIST_D, INCITS_TC_M1_BIOMETRICS_A and
 * ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIMPLE_BIT_ORIENTED are all 1. A number alone therefore does not
 * identify the constant, and one switch cannot hold case labels from two groups.
 */
public final class CBEFFPatronFormatIdentifiers {

	public static final short NIST_D = 1;
	public static final short NIST_E = 2;
	public static final short INCITS_TC_M1_BIOMETRICS_A = 1;
	public static final short INCITS_TC_M1_BIOMETRICS_B = 2;
	public static final short INCITS_TC_M1_BIOMETRICS_C = 3;
	public static final short INCITS_TC_M1_BIOMETRICS_D = 4;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIMPLE_BIT_ORIENTED = 1;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIMPLE_BYTE_ORIENTED = 2;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_PRESENCE_BYTE_ORIENTED = 3;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_BIT_ORIENTED = 4;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_TLV_ENCODED = 5;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_COMPLEX = 6;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_XML = 7;
	/**
	 * The SC 37 group jumps from 8 to 10; no constant here is 9.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_BIOAPI = 8;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_COMPLEX_WITH_ADD_ELEM = 10;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_XML_WITH_ADD_ELEM = 11;

	private static native int CbeffPatronFormatIdentifiersTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status goes through NResult.check before rhValue is read, so the handle is taken
		// only from a call that passed the check.
		NResult.check(CbeffPatronFormatIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once fromHandle has wrapped the handle, clearing hValue makes the finally block
			// unref null instead of the handle the wrapper now owns; if fromHandle throws, the
			// handle is released there.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		// Binding comes first so the native method exists before the callback that calls it is
		// registered; add is used rather than addEnum because this class holds plain constants.
		Native.register(CBEFFPatronFormatIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffPatronFormatIdentifiersTypeOf(rhValue);
			}
		}, CBEFFPatronFormatIdentifiers.class);
	}
}
