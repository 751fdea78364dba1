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
 * The CBEFFProductIdentifiers type encapsulates a mechanism to provide identifiers that relate specific CBEFF products to a
 * biometric data records.
 * 
 * The second section of the SB header is composed of two fields that provide a mechanism to relate a CBEFF product to the
 * relevant biometric data records. The Product Owner is a two octet Registered Unique Product Identifier that is assigned through the IBIA registration process
 * (defined in ISO/IEC 19785-1). The Product Type is a 2 octet unsigned integer and is assigned by the Product Owner to the particular product involved. An
 * implicit tagging mechanism is employed. This section may contain one or more of these tagged values. Every Product Type in the SB Header shall
 * have a corresponding Product Owner field. If more than one pair of product fields occur inside the section then the first pair relates to the SB
 * creating process and subsequent pairs in document order relate to successive calls to SB update processes. Every biometric data block enclosed in the
 * SB Format shall also include a Product Owner field and every biometric data block enclosed in the SB Format shall also include a Product Type field if the
 * BDBFormatOwner and the BDBTypeFormat are included in the ProductIDList. The Product Owner and Product Type fields shall be populated for any successive
 * BDB objects appended by SB update processes.
 */
public final class CBEFFProductIdentifiers {

	static {
		// Binds the private native method below to the biometrics native library. It sits in the
		// static initializer so that it runs before anything can call
		// CbeffProductIdentifiersTypeOf.
		Native.register(CBEFFProductIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class in the type map, so a native type can be matched back to it. The
		// callback uses the same native query as nativeTypeOf.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffProductIdentifiersTypeOf(rhValue);
			}
		}, CBEFFProductIdentifiers.class);
	}

	/**
	 * This value shall be used when provision of the Product Identifier is not practical. Note that no value is not
	 * permitted.
	 */
	public static final short VENDOR_UNKNOWN_PRODUCT_UNKNOWN = 0x0001;

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Throws when the native call reports failure, before the out-handle is read.
		NResult.check(CbeffProductIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If wrapping throws, hValue still holds the handle, and the finally block releases
			// it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// Runs on both paths. After a successful wrap hValue was set to null, so the handle
			// now owned by the returned NType is not released here.
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int CbeffProductIdentifiersTypeOf(HNObjectByReference rhValue);

}
