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
 * The CBEFFQualityAlgorithmIdentifiers type encapsulates a mechanism to provide identifiers that relate specific quality algorithm providers to a biometric data block.
 */
public final class CBEFFQualityAlgorithmIdentifiers {

	static {
		// The identifier fields of this class are compile-time short constants, which javac copies
		// into calling code. Reading them never initialises this class or runs this registration;
		// only a call such as nativeTypeOf does. Callers must be recompiled if a value changes.
		// Names are not unique per value. For example, the deprecated NEUROTECHNOLOGY_FRQ and
		// NEUROTECHNOLOGY_FINGER_RECORD_QUALITY1 are both 0x0100, so a comparison cannot tell
		// which name was used.
		Native.register(CBEFFQualityAlgorithmIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		// Lets the type map resolve the native type back to this class. The callback makes the
		// same native query as nativeTypeOf, so both need the binding done on the line above.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffQualityAlgorithmIdentifiersTypeOf(rhValue);
			}
		}, CBEFFQualityAlgorithmIdentifiers.class);
	}

	/** This value shall be used when provision of the appropriate vendor or algorithm identifier is not practical. */
	public static final short VENDOR_UNKNOWN_PRODUCT_UNKNOWN = 0x0001;
	/** This value shall be used to specify the INTECH quality metric. */
	public static final short INTECH_QM = 0x001a;
	/** This value shall be used to specify the NIST verification quality metric. */
	public static final short NIST_NFIQ = 0x377d;
	/** This and the following constants originate from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC1 = 0x0001;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC2 = 0x0002;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC3 = 0x0003;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC4 = 0x0004;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC5 = 0x0005;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC6 = 0x0006;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC7 = 0x0007;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC8 = 0x0008;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC9 = 0x0009;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC10 = 0x000a;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC11 = 0x000b;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC12 = 0x000c;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC13 = 0x000d;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC14 = 0x000e;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC15 = 0x000f;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC16 = 0x0010;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC17 = 0x0011;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC18 = 0x0012;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC19 = 0x0013;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC20 = 0x0014;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC21 = 0x0015;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC22 = 0x0016;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC23 = 0x0017;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC24 = 0x0018;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC25 = 0x0019;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC26 = 0x001a;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC27 = 0x001b;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC28 = 0x001c;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC29 = 0x001d;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC30 = 0x001e;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC31 = 0x001f;
	/** This origin from ISO/IEC 29141-1. */
	public static final short ISO_IEC_JTC1_SC37_BIOMETRICS_QUALITY_METRIC32 = 0x0020;
	/** Vendor identifier. Finger record quality algorithm. */
	@Deprecated
	public static final short NEUROTECHNOLOGY_FRQ = (short) 0x0100;
	/** Vendor identifier. Finger record quality algorithm version 1. */
	public static final short NEUROTECHNOLOGY_FINGER_RECORD_QUALITY1 = (short) 0x0100;
	/** Vendor identifier. Finger record quality algorithm version 2. */
	public static final short NEUROTECHNOLOGY_FINGER_RECORD_QUALITY2 = (short) 0x0101;
	/** Vendor identifier. Finger record quality algorithm version 3. */
	public static final short NEUROTECHNOLOGY_FINGER_RECORD_QUALITY3 = (short) 0x0102;
	/** Vendor identifier. Finger record quality light algorithm version 1. */
	public static final short NEUROTECHNOLOGY_FINGER_LIGHT_RECORD_QUALITY1 = (short) 0x0200;
	/** Vendor identifier. Face record quality algorithm version 1. */
	public static final short NEUROTECHNOLOGY_FACE_RECORD_QUALITY1 = (short) 0x0300;
	/** Vendor identifier. Face record quality light algorithm version 1. */
	public static final short NEUROTECHNOLOGY_FACE_LIGHT_RECORD_QUALITY1 = (short) 0x0400;
	/** Vendor identifier. Iris record quality algorithm version 1. */
	public static final short NEUROTECHNOLOGY_IRIS_RECORD_QUALITY1 = (short) 0x0500;
	/** Vendor identifier. Iris record quality light algorithm version 1. */
	public static final short NEUROTECHNOLOGY_IRIS_LIGHT_RECORD_QUALITY1 = (short) 0x0600;

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		// Receives the handle written by the native call. It is only read after NResult.check has
		// accepted the returned code.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffQualityAlgorithmIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If wrapping throws, hValue still refers to the native handle, and the finally block
			// releases it so it does not leak.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// Runs on both paths. On success hValue was set to null just before returning, so the
			// handle owned by the returned NType is left alone.
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int CbeffQualityAlgorithmIdentifiersTypeOf(HNObjectByReference rhValue);

}
