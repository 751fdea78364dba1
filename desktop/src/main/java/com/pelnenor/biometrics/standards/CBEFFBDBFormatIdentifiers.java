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

@SuppressWarnings("restriction")
public final class CBEFFBDBFormatIdentifiers {

	/** Normal minutia record. */
	public static final short INCITS_TC_M1_BIOMETRICS_FINGER_MINUTIAE_N = 0x0201;
	/** Extended minutia record. */
	public static final short INCITS_TC_M1_BIOMETRICS_FINGER_MINUTIAE_X = 0x0202;
	/** Dense minutia record. */
	public static final short INCITS_TC_M1_BIOMETRICS_FINGER_MINUTIAE_U = 0x0203;
	/** Finger pattern. */
	public static final short INCITS_TC_M1_BIOMETRICS_FINGER_PATTERN_N = 0x0301;
	/** Single finger view image format. */
	public static final short INCITS_TC_M1_BIOMETRICS_FINGER_IMAGE = 0x0401;
	/** Face image. */
	public static final short INCITS_TC_M1_BIOMETRICS_FACE_IMAGE = 0x0501;
	/** Rectilinear iris image. */
	public static final short INCITS_TC_M1_BIOMETRICS_IRIS_RECTILINEAR = 0x0601;
	/** Polar iris image. */
	public static final short INCITS_TC_M1_BIOMETRICS_IRIS_POLAR = 0x0602;
	/** Normal verification mode, dynamic signature/sign data record. */
	public static final short INCITS_TC_M1_BIOMETRICS_SIGNATURE_SIGN_RAW_DATA_N = 0x0701;
	/** Extended verification mode, dynamic signature/sign data record. */
	public static final short INCITS_TC_M1_BIOMETRICS_SIGNATURE_SIGN_RAW_DATA_X = 0x0702;
	/** Normal verification mode, dynamic signature/sign common feature data. */
	public static final short INCITS_TC_M1_BIOMETRICS_SIGNATURE_SIGN_COMMON_FEATURE_DATA_N = 0x0703;
	/** Extended verification mode, dynamic signature/sign common feature data. */
	public static final short INCITS_TC_M1_BIOMETRICS_SIGNATURE_SIGN_COMMON_FEATURE_DATA_X = 0x0704;
	/** Normal verification mode, dynamic signature/sign combined feature and raw data. */
	public static final short INCITS_TC_M1_BIOMETRICS_SIGNATURE_SIGN_RAW_AND_COMMON_FEATURE_DATA_N = 0x0705;
	/** Extended verification mode, dynamic signature/sign combined feature and raw data. */
	public static final short INCITS_TC_M1_BIOMETRICS_SIGNATURE_SIGN_RAW_AND_COMMON_FEATURE_DATA_X = 0x0706;
	/** Normal representation, hand geometry. */
	public static final short INCITS_TC_M1_BIOMETRICS_HAND_GEOMETRY_N = 0x0801;
	/** Extended representation, hand geometry. */
	public static final short INCITS_TC_M1_BIOMETRICS_HAND_GEOMETRY_X = 0x0802;
	/** Fusion for multiple biometric systems. */
	public static final short INCITS_TC_M1_BIOMETRICS_BIOMETRIC_FUSION_DATA = 0x0901;
	/** Fingerprint images in WSQ. */
	public static final short INCITS_TC_M1_BIOMETRICS_WSQ_IMAGE = (short) 0x8001;
	/** Biometric image data represented in Windows BMP. */
	public static final short INCITS_TC_M1_BIOMETRICS_BMP_IMAGE = (short) 0x8002;
	/** Biometric data represented using JPEG. */
	public static final short INCITS_TC_M1_BIOMETRICS_JPEG_IMAGE = (short) 0x8003;
	/** Biometric data represented using JPEG2000. */
	public static final short INCITS_TC_M1_BIOMETRICS_JPEG2000_IMAGE = (short) 0x8004;
	/** Biometric data represented using TIFF. */
	public static final short INCITS_TC_M1_BIOMETRICS_TIFF_IMAGE = (short) 0x8005;
	/** Biometric data represented using GIF. */
	public static final short INCITS_TC_M1_BIOMETRICS_GIF89A_IMAGE = (short) 0x8006;
	/** Biometric data represented using PNG. */
	public static final short INCITS_TC_M1_BIOMETRICS_PNG_IMAGE = (short) 0x8007;
	/** Biometric data represented using RIFF. */
	public static final short INCITS_TC_M1_BIOMETRICS_WAV_AUDIO = (short) 0x8008;
	/** Biometric data represented using MPEG. */
	public static final short INCITS_TC_M1_BIOMETRICS_MPEG_MEDIA = (short) 0x8009;
	/** Biometric data represented using MPEG 1 part 3 Data Encoding. */
	public static final short INCITS_TC_M1_BIOMETRICS_MPEG1_PART_3_MEDIA = (short) 0x800A;
	/** Biometric data represented using AVI data. */
	public static final short INCITS_TC_M1_BIOMETRICS_AVI_MEDIA = (short) 0x800B;
	/** 3D model data in VRML format. */
	public static final short INCITS_TC_M1_BIOMETRICS_VRML_3D_OBJECT_DATA = (short) 0x800C;
	/** NIST ITL-1-2000 Type-4 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_2000_TYPE_4_RECORD = (short) 0x800D;
	/** NIST ITL-1-2000 Type-10 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_2000_TYPE_10_RECORD = (short) 0x800E;
	/** NIST ITL-1-2000 Type-13 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_2000_TYPE_13_RECORD = (short) 0x800F;
	/** NIST ITL-1-2000 Type-14 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_2000_TYPE_14_RECORD = (short) 0x8010;
	/** NIST ITL-1-2000 Type-15 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_2000_TYPE_15_RECORD = (short) 0x8011;
	/** NIST ITL-1-2000 Type-16 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_2000_TYPE_16_RECORD = (short) 0x8012;
	/** Recordset for ten-print payload in an ITL 1-200X structure. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL_1_200X_RECORD_COLLECTION_FOR_TENPRINT_CAPTURE = (short) 0x8013;
	/** Generic FBI/EFTS. */
	public static final short INCITS_TC_M1_BIOMETRICS_GENERIC_FBI_EFTS_RECORD = (short) 0x8014;
	/** National Information Exchange Model. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIEM = (short) 0x8015;
	/** NIST ITL1-2007 Type-10 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL1_2007_TYPE_10_RECORD = (short) 0x8016;
	/** NIST ITL1-2007 Type-14 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL1_2007_TYPE_14_RECORD = (short) 0x8017;
	/** NIST ITL1-2007 Type-17 record. */
	public static final short INCITS_TC_M1_BIOMETRICS_NIST_ITL1_2007_TYPE_17_RECORD = (short) 0x8018;
	/** EBTS record. */
	public static final short INCITS_TC_M1_BIOMETRICS_EBTS = (short) 0x8019;
	/** NFRecord. */
	public static final short NEUROTECHNOLOGIJA_NFRECORD_1 = 0x0100;
	/** NFRecord. */
	public static final short NEUROTECHNOLOGIJA_NFRECORD_2 = 0x0101;
	/** NFRecord. */
	public static final short NEUROTECHNOLOGIJA_NFRECORD_3 = 0x0102;
	/** NLRecord. */
	public static final short NEUROTECHNOLOGIJA_NLRECORD_1 = 0x0300;
	/** NLRecord. */
	public static final short NEUROTECHNOLOGIJA_NLRECORD_2 = 0x0301;
	/** NLRecord. */
	public static final short NEUROTECHNOLOGIJA_NLRECORD_3 = 0x0302;
	/** NERecord. */
	public static final short NEUROTECHNOLOGIJA_NERECORD_1 = 0x0500;
	/** NSRecord. */
	public static final short NEUROTECHNOLOGIJA_NSRECORD_1 = 0x0700;
	/** NFTemplate. */
	public static final short NEUROTECHNOLOGIJA_NFTEMPLATE = 0x0200;
	/** NLTemplate. */
	public static final short NEUROTECHNOLOGIJA_NLTEMPLATE = 0x0400;
	/** NETemplate. */
	public static final short NEUROTECHNOLOGIJA_NETEMPLATE = 0x0600;
	/** NSTemplate. */
	public static final short NEUROTECHNOLOGIJA_NSTEMPLATE = 0x0800;
	/** NTemplate. */
	public static final short NEUROTECHNOLOGIJA_NTEMPLATE = 0x0000;
	/** Compact card extension. */
	public static final short ID3_SEMICONDUCTORS_COMPACT_CARD_EXTENSION = 0x0001;
	/** Federal Office for Information Security technical guideline, biometrics XML face format 1.0. */
	public static final short FEDERAL_OFFICE_FOR_INFORMATION_SECURITY_TR_BIOMETRICS_XML_FACE_1_0 = 0x0001;
	/** Federal Office for Information Security technical guideline, biometrics XML finger format 1.0. */
	public static final short FEDERAL_OFFICE_FOR_INFORMATION_SECURITY_TR_BIOMETRICS_XML_FINGER_1_0 = 0x0002;
	/** BioUnistation ISO 19794-2 finger minutiae data proprietary format. */
	public static final short BIOLOGICA_SISTEMAS_ISO_19794_2_BIOUNISTATION = 0x0002;
	/** BioUnistation ISO 19794-4 proprietary format. */
	public static final short BIOLOGICA_SISTEMAS_ISO_19794_4_BIOUNISTATION = 0x0004;
	/** BioUnistation ISO 19794-5 proprietary format. */
	public static final short BIOLOGICA_SISTEMAS_ISO_19794_5_BIOUNISTATION = 0x0005;
	/** Format identifier for a finger minutiae data record normal size. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_RECORD_N = 0x0001;
	/** Format identifier for a finger minutiae data record extended size. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_RECORD_X = 0x0002;
	/** Format identifier for a finger minutiae data card normal size and verification mode. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_NORMAL_V = 0x0003;
	/** Format identifier for a finger minutiae data card normal size and identification mode. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_NORMAL_N = 0x0004;
	/** Format identifier for a finger minutiae data card compact size and verification mode. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_COMPACT_V = 0x0005;
	/** Format identifier for a finger minutiae data card compact size and identification mode. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_COMPACT_N = 0x0006;
	/** Format identifier for a finger image data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_IMAGE = 0x0007;
	/** Format identifier for a face image data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FACE_IMAGE = 0x0008;
	/** Format identifier for a rectilinear iris image data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_IRIS_IMAGE_RECTILINEAR = 0x0009;
	/** Format identifier for a finger pattern spectral quantized co-sinusoidal triplet data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_PATTERN_SPECTRAL_QUANTIZED_CO_SINUSOIDAL_TRIPLET = 0x000A;
	/** Format identifier for a polar iris image data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_IRIS_IMAGE_POLAR = 0x000B;
	/** Format identifier for a finger pattern spectral discrete Fourier transform data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_PATTERN_SPECTRAL_DISCRETE_FOURIER_TRANSFORM = 0x000C;
	/** Format identifier for a finger pattern spectral Gabor filter data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_PATTERN_SPECTRAL_GABOR_FILTER = 0x000D;
	/** Format identifier for a full dynamic signature/sign time series data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIGNATURE_SIGN_TIME_SERIES_FULL = 0x000E;
	/** Format identifier for a compact dynamic signature/sign time series data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIGNATURE_SIGN_TIME_SERIES_COMPACT = 0x000F;
	/** Format identifier for a finger pattern skeletal data data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_PATTERN_SKELETAL_DATA_RECORD = 0x0011;
	/** Format identifier for a finger pattern skeletal data card normal size. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_PATTERN_SKELETAL_DATA_CARD_NORMAL = 0x0012;
	/** Format identifier for a finger pattern skeletal data card compact size. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_PATTERN_SKELETAL_DATA_CARD_COMPACT = 0x0013;
	/** Format identifier for a vascular image data data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_VASCULAR_IMAGE_DATA = 0x0014;
	/** Format identifier for a hand geometry silhouette data. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_HAND_GEOMETRY_SILHOUETTE = 0x0018;
	/** Format identifier for a finger card compact size and verification mode (normalized skew and pitch angles). */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_COMPACT_V_H = 0x0019;
	/** Format identifier for a finger card compact size and identification mode (normalized skew and pitch angles). */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_COMPACT_R_H = 0x001A;
	/** Format identifier for finger minutiae data card normal size and verification mode (not normalized skew and pitch angles). */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_NORMAL_V_NH = 0x001B;
	/** Format identifier for finger minutiae data card normal size and identification mode (not normalized skew and pitch angles). */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_CARD_NORMAL_R_NH = 0x001C;
	/** Format identifier for a finger minutiae data record format. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_FINGER_MINUTIAE_RECORD_FORMAT = 0x001D;
	/** Format identifier for a compressed dynamic signature/sign time series data record. */
	public static final short ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIGNATURE_SIGN_TIME_SERIES_COMPRESSION = 0x001E;
	/** Biometric reference template certificate. */
	public static final short ISO_IEC_JTC_1_SC_27_IT_SECURITY_TECHNIQUES_BIOMETRIC_REFERENCE_TEMPLATE_CERTIFICATE = 0x0001;

	/**
	 * Writes the native type object for this class into rhValue. The int result is a status code
	 * that callers pass to NResult.check.
	 */
	private static native int CbeffBdbFormatIdentifiersTypeOf(HNObjectByReference rhValue);

	static {
		// Registration must happen before the callback below or nativeTypeOf calls the native
		// method.
		Native.register(CBEFFBDBFormatIdentifiers.class, NBiometrics.NATIVE_LIBRARY);
		// Only this class is mapped to the callback. The constants are plain Java values and need
		// no native lookup.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffBdbFormatIdentifiersTypeOf(rhValue);
			}
		}, CBEFFBDBFormatIdentifiers.class);
	}

	/**
	 * Returns a wrapper for the native type that describes this class. The wrapper holds the one
	 * reference obtained from the native call.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing status throws before the handle is read, so no handle exists to release on
		// that path.
		NResult.check(CbeffBdbFormatIdentifiersTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// From here the NType owns the reference, and clearing the local stops the finally
			// block from releasing it. If fromHandle throws, the local still holds the handle and
			// the finally block releases it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
