package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Each constant carries the numeric code exchanged with the native library. getValue gives the
 * code out and get maps a code back to its constant.
 */
public enum CBEFFPurpose implements NEnum {
	
	/** This value shall be used when the CBEFF creating process did not provide this kind of information in the SB at the time of creation. */
	NO_INFORMATION_GIVEN(0x00),
	/** This value represents the class of applications in which the biometric verification is performed. */
	VERIFY(0x01),
	/** This value represents the class of application in which the biometric identification is performed. */
	IDENTIFY(0x02),
	/** This value shall be used when an enrolment application enrolls the biometric data of a subject but does not specify the purpose of enrolment. */
	ENROLL(0x03),
	/** This value shall be used when an enrolment application enrolls the biometric data of a subject for verification purposes. */
	ENROLL_FOR_VERIFICATION_ONLY(0x04),
	/** This value shall be used when an enrolment application enrolls the biometric data of a subject for identification purposes. */
	ENROLL_FOR_IDENTIFICATION_ONLY(0x05),
	/**
	 * This value shall be used when the purpose of an entity is to assure that a given identity was biometrically processed. It represents the class of
	 * applications in which the biometric auditing is performed. Only gallery and probe in a trusted format need to be included in the SB Format.
	 */
	AUDIT(0x06);

	// ===========================================================
	// Constants
	// ===========================================================

	private static final Map<Integer, CBEFFPurpose> lookup = NTypes.getEnumMap(CBEFFPurpose.class);

	// ===========================================================
	// Variables
	// ===========================================================

	private int value;

	// ===========================================================
	// Public methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Throws when the native call reports failure, so the handle below is only read after
		// success.
		NResult.check(CbeffPurposeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On an exception hValue is still set, and the finally block releases the handle.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// Releases the handle only if the wrap failed, because success sets hValue to null
			// first.
			NObject.unref(hValue);
		}
	}

	/**
	 * Looks the code up in the map built from all constants. What comes back for a code with no
	 * constant is decided by NTypes.getEnum.
	 */
	public static CBEFFPurpose get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private CBEFFPurpose(int value) {
		this.value = value;
	}

	// ===========================================================
	// Getters, setters
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Java initialises static members in textual order, so this runs after the enum constants
		// and the lookup map exist. It binds CbeffPurposeTypeOf before any caller can reach it.
		Native.register(CBEFFPurpose.class, NBiometrics.NATIVE_LIBRARY);
		// Registered through addEnum, not add, so the type map records this type as an
		// enumeration.
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffPurposeTypeOf(rhValue);
			}
		}, CBEFFPurpose.class);
	}

	// ===========================================================
	// Private native methods
	// ===========================================================

	private native static int CbeffPurposeTypeOf(HNObjectByReference rhValue);

}
