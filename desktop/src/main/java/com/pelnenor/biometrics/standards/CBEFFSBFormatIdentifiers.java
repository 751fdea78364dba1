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
 * The CBEFFSBFormatIdentifiers type encapsulates a mechanism to provide identifiers that relate specific SB format owners and their respective SB format types to a biometric data block.
 */
public final class CBEFFSBFormatIdentifiers {

	static {
		// The format identifiers below, 0x0001 to 0x0006, are compile-time constants inlined into
		// callers. Reading them does not run this block; only calls such as nativeTypeOf bind the
		// native method.
		Native.register(CBEFFSBFormatIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class with the type map through the same native type query that
		// nativeTypeOf uses.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffSBFormatIdentifiersTypeOf(rhValue);
			}
		}, CBEFFSBFormatIdentifiers.class);
	}

	/**
	 * This value specifies that the SB format is modeled according to ISO/IEC 19785-3 Annex A and is encoded in DER.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_GENERAL_PURPOSE_DER = 0x0001;
	/**
	 * This value specifies that the SB format is modeled according to ISO/IEC 19785-3 Annex A and is encoded in PER.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_GENERAL_PURPOSE_PER = 0x0002;
	/**
	 * This value specifies that the SB format is modeled according to ISO/IEC 19785-3 Annex A and is encoded in XER.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_GENERAL_PURPOSE_XER = 0x0003;
	/**
	 * This value specifies that the SB format shall be modeled according to ISO/IEC 19785-3 Annex B and is encoded in DER with no mandatory optional field.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_GENERAL_PURPOSE_DER_SO = 0x0004;
	/**
	 * This value specifies that the SB format shall be modeled according to ISO/IEC 19785-3 Annex B and is encoded in PER with no mandatory optional field.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_GENERAL_PURPOSE_PER_SO = 0x0005;
	/**
	 * This value specifies that the SB format shall be modeled according to ISO/IEC 19785-3 Annex B and is encoded in XER with no mandatory optional field.
	 */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_GENERAL_PURPOSE_XER_SO = 0x0006;

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffSBFormatIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// A failed wrap leaves hValue set, and the finally block releases the handle.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// On success hValue is null here, so ownership stays with the returned NType.
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int CbeffSBFormatIdentifiersTypeOf(HNObjectByReference rhValue);

}
