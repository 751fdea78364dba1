/*
 * Holds named 16-bit codes for biometric organizations and ties the class to a type object in the
 * native biometrics library. The constants are compile-time shorts that callers compare or pass
 * around. Loading the class runs the static block, which binds the private native method through
 * JNA and enters the class in NTypeMap. nativeTypeOf can then be called directly, and NTypeMap can
 * ask for the same native type through its callback.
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

public final class CBEFFBiometricOrganizations {

	/**
	 * Positive codes run upward from 1. Codes 257 to 259 lie past 255, so they fit a short but not
	 * a byte.
	 */
	public static final short SAFLINK = 1;
	public static final short BIOSCRYPT = 2;
	public static final short IDENTIX = 3;
	public static final short INFINEON_TECHNOLOGIES = 4;
	public static final short IRIDIAN_TECHNOLOGIES = 5;
	public static final short VERIDICOM = 6;
	public static final short CYBER_SIGN = 7;
	public static final short ECRYP = 8;
	public static final short FINGERPRINT_CARDS = 9;
	public static final short SECUGEN = 10;
	public static final short PRECISE_BIOMETRICS = 11;
	public static final short IDENTIX_2 = 12;
	public static final short DERMALOG_IDENTIFICATION_SYSTEMS = 13;
	public static final short LOGICO_SMARTCARD_SOLUTIONS = 14;
	public static final short NIST = 15;
	public static final short A_4_VISION = 16;
	public static final short NEC_SOLUTIONS_AMERICA = 17;
	public static final short UPEK = 18;
	public static final short ULTRA_SCAN = 19;
	public static final short AURORA_WIRELESS_TECHNOLOGIES = 20;
	public static final short THALES_IDENITFICATION = 21;
	public static final short INTERNATIONAL_BIOMETRIC_GROUP = 22;
	public static final short COGENT_SYSTEMS = 23;
	public static final short CROSS_MATCH_TECHNOLOGIES = 24;
	public static final short RECOGNITION_SYSTEMS = 25;
	public static final short GERMAN_INSTITUTE_FOR_STANDARDIZATION = 26;
	public static final short INCITS_TC_M1_BIOMETRICS = 27;
	public static final short NITGEN = 28;
	public static final short SAGEM_MORPHO = 29;
	public static final short BIOLINK_TECHNOLOGIES_INTERNATIONAL = 31;
	public static final short ACTIVCARD = 32;
	public static final short HUMANSCAN = 33;
	public static final short ACSYS_BIOMETRICS = 34;
	public static final short SILEX_TECHNOLOGY = 35;
	public static final short BIO_WISE = 36;
	public static final short LUMIDIGM = 37;
	public static final short GUARDWARE_SYSTEMS = 38;
	public static final short INVESTORSHELPERS = 39;
	public static final short VALIDITY = 40;
	public static final short VIISAGE = 41;
	public static final short LG_ELECTRONICS_USA = 42;
	public static final short STARTEK_ENGINEERING = 43;
	public static final short JANUS_ASSOCIATES = 44;
	public static final short OMNIPERCEPTION = 45;
	public static final short MOTOROLA = 46;
	public static final short CRYPTO_METRICS = 47;
	public static final short BIOKEY_INTERNATIONAL = 48;
	public static final short NEUROTECHNOLOGIJA = 49;
	public static final short ANTHEUS_TECHNOLOGY = 50;
	public static final short DIGITALPERSONA = 51;
	public static final short XTEC = 52;
	public static final short INNOVATRICS = 53;
	public static final short EAST_SHORE_TECHNOLOGIES = 54;
	public static final short HITACHI = 55;
	public static final short _123ID = 56;
	public static final short BIOKEY_INTERNATIONAL_2 = 57;
	public static final short GRIAULE_TECNOLOGIA = 58;
	public static final short AWARE = 59;
	public static final short SONDA_TECHNOLOGIES = 60;
	public static final short SECURE_DESIGN = 61;
	public static final short VERIDT = 62;
	public static final short ID3_SEMICONDUCTORS = 63;
	public static final short GREEN_BIT_AMERICAS = 64;
	public static final short ATMEL = 65;
	public static final short AUTHEN_TEC = 66;
	public static final short IMAGE_WARE_SYSTEMS = 67;
	public static final short SUPREMA = 68;
	public static final short BIOVISION = 69;
	public static final short FUJITSU = 70;
	public static final short AOPTIX = 71;
	public static final short DIGENT = 72;
	public static final short WARWICK_WARP = 73;
	public static final short EASTERN_GOLDEN_FINGER_TECHNOLOGY_BEIJING = 74;
	public static final short FEDERAL_OFFICE_FOR_INFORMATION_SECURITY = 75;
	public static final short BIOLOGICA_SISTEMAS = 76;
	public static final short FUTRONIC_TECHNOLOGY = 77;
	public static final short IRITECH = 78;
	public static final short KP_VTI = 79;
	public static final short JFINGER = 80;
	public static final short OASIS = 82;
	public static final short HUTCABB_CONSULTING = 83;
	public static final short BIOMETRICS_IDENTITY_MANAGEMENT_AGENCY = 84;
	public static final short PRECISION_INFOMATIC = 85;
	public static final short CHINA_NATIONAL_INFORMATION_TECHNOLOGY_STANDARDIZATION_TECHNICAL_COMMITTEE = 86;
	public static final short DELTA_ID = 87;
	public static final short BEIJING_TECHSHINO_TECHNOLOGY = 88;
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS = 257;
	public static final short ISO_IEC_JTC_1_SC_27_IT_SECURITY_TECHNIQUES = 258;
	public static final short VENDOR_UNKNOWN = 259;
	/**
	 * Negative codes are 16-bit values with the top bit set. Code that treats them as unsigned
	 * must mask with 0xFFFF first; for example, -1 & 0xFFFF gives 65535 and -258 & 0xFFFF gives
	 * 65278.
	 */
	public static final short PRIVATE = -258;
	public static final short TESTING_1 = -16;
	public static final short TESTING_2 = -2;
	public static final short NOT_FOR_USE = -1;

	/**
	 * Bound at class load by Native.register. It fills rhValue with a handle to the native type
	 * object and returns a status code, which nativeTypeOf passes to NResult.check.
	 */
	private static native int CbeffBiometricOrganizationsTypeOf(HNObjectByReference rhValue);
	/**
	 * The status is checked before the try, so on an error status no handle is fetched or
	 * released. Otherwise the handle is wrapped as an NType and returned.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffBiometricOrganizationsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local after a successful wrap keeps the finally block from unref-ing
			// the handle that the returned NType now holds. If fromHandle throws, hValue is still
			// set and the finally block releases the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		// Must run before anything calls CbeffBiometricOrganizationsTypeOf, because until the
		// method is bound to the library named by NBiometrics.NATIVE_LIBRARY the JVM throws
		// UnsatisfiedLinkError.
		Native.register(CBEFFBiometricOrganizations.class, NBiometrics.NATIVE_LIBRARY);
		// Uses add rather than addEnum because this type is a class of constants, not an enum. The
		// callback forwards to the native method so NTypeMap can fetch the native type on demand.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBiometricOrganizationsTypeOf(rhValue);
			}
		}, CBEFFBiometricOrganizations.class);
	}
}
