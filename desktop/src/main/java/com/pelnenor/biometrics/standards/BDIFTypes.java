/*
 * Exposes static helpers for biometric data interchange values by calling native functions: angle
 * conversions for a given standard, string forms of angles and quality values, certification flag
 * checks and format code packing. The static initializer must run first, because it binds every
 * native method to the library and registers one type lookup for this class and many related type
 * classes. The string helpers each own two native resources: the format wrapper and the returned
 * string handle. Both are released in finally blocks.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

@SuppressWarnings("restriction")
public final class BDIFTypes {

	public static final int IRIS_DEVICE_UNIQUE_IDENTIFIER_LENGTH = 16;
	/**
	 * The four flags are distinct powers of two, so they can be OR-ed together; for example
	 * FLAG_NON_STRICT_READ | FLAG_ALLOW_QUALITY gives 5.
	 */
	public static final int FLAG_NON_STRICT_READ = 1;
	public static final int FLAG_DO_NOT_CHECK_CBEFF_PRODUCT_ID = 2;
	public static final int FLAG_ALLOW_QUALITY = 4;
	public static final int FLAG_ALLOW_OUT_OF_BOUNDS_FEATURES = 8;
	/**
	 * Both quality sentinels sit at the top of the unsigned byte range (254 and 255).
	 * qualityToString masks its byte with 0xFF, so (byte) 0xFF reaches native code as 255 and
	 * matches QUALITY_COMPUTATION_FAILED.
	 */
	public static final int QUALITY_NOT_REPORTED = 0xFE;
	public static final int QUALITY_COMPUTATION_FAILED = 0xFF;

	private static native int BdifTypesTypeOf(HNObjectByReference rhValue);
	private static native boolean BdifCertificationFlagIsValid(byte value);
	private static native float BdifAngleToDegrees(int value, int standard);
	private static native int BdifAngleFromDegrees(float value, int standard);
	private static native double BdifAngleToRadians(int value, int standard);
	private static native int BdifAngleFromRadians(double value, int standard);
	private static native int BdifAngleToStringN(int value, HNString format, HNStringByReference rhValue);
	private static native int BdifQualityToStringExN(int value, HNString format, HNStringByReference rhValue);
	private static native int BdifMakeFormat(short owner, short type);
	private static native short BdifGetFormatOwner(int format);
	private static native short BdifGetFormatType(int format);

	static {
		// JNA direct mapping binds each private static native method here to the function of the
		// same name in the library; the static block guarantees this happens before any wrapper
		// can call one.
		Native.register(BDIFTypes.class, NBiometrics.NATIVE_LIBRARY);
		// A single callback is registered for this class and every listed type class, and all of
		// them resolve their native type through BdifTypesTypeOf.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifTypesTypeOf(rhValue);
			}
		}, BDIFTypes.class,
			BDIFStandard.class,
			BDIFScaleUnits.class,
			BDIFFPPosition.class,
			BDIFFPImpressionType.class,
			BDIFFPatternClass.class,
			BDIFFPMinutiaType.class,
			BDIFGender.class,
			BDIFEyeColor.class,
			BDIFHairColor.class,
			BDIFFaceProperty.class,
			BDIFFaceExpression.class,
			BDIFFaceFeaturePointType.class,
			BDIFImageSourceType.class,
			BDIFEyePosition.class,
			BDIFIrisOrientation.class,
			BDIFIrisScanType.class,
			BDIFFPMinutiaNeighbor.class,
			BDIFFaceFeaturePoint.class,
			BDIFCertificationBlock.class,
			BDIFCertificationSchemeID.class,
			BDIFFaceExpressionBitMask.class,
			BDIFFacePostAcquisitionProcessing.class,
			BDIFFaceSpatialSamplingRateLevel.class,
			BDIFFaceTemporalSemantics.class,
			BDIFFPAnnotation.class,
			BDIFFPAnnotationCode.class,
			BDIFFPCaptureDeviceTechnology.class,
			BDIFFPExtendedData.class,
			BDIFFPExtendedDataTypeID.class,
			BDIFFPMinutiaRidgeEndingType.class,
			BDIFFPSegmentationStatus.class
		);
	}

	/**
	 * Once fromHandle succeeds, hValue is set to null, so the finally block passes null to unref.
	 * The original handle is passed only when fromHandle throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static boolean isCertificationFlagValid(byte value) {
		return BdifCertificationFlagIsValid(value);
	}

	public static float angleToDegrees(byte value, BDIFStandard standard) {
		// Masking reads the byte as unsigned: (byte) 0xC8 is -56 in Java but is sent as 200.
		return angleToDegrees(value & 0xFF, standard);
	}

	public static float angleToDegrees(int value, BDIFStandard standard) {
		// The explicit check throws with the argument name before standard.getValue() is
		// dereferenced; the same check guards each int-based angle method.
		if (standard == null) throw new NullPointerException("standard");
		return BdifAngleToDegrees(value, standard.getValue());
	}

	public static int angleFromDegrees(float value, BDIFStandard standard) {
		if (standard == null) throw new NullPointerException("standard");
		return BdifAngleFromDegrees(value, standard.getValue());
	}

	public static double angleToRadians(byte value, BDIFStandard standard) {
		return angleToRadians(value & 0xFF, standard);
	}

	public static double angleToRadians(int value, BDIFStandard standard) {
		if (standard == null) throw new NullPointerException("standard");
		return BdifAngleToRadians(value, standard.getValue());
	}

	public static int angleFromRadians(double value, BDIFStandard standard) {
		if (standard == null) throw new NullPointerException("standard");
		return BdifAngleFromRadians(value, standard.getValue());
	}

	public static String angleToString(byte value) {
		// This delegates with a null format, which is wrapped and passed on unchanged.
		return angleToString(value, null);
	}

	public static String angleToString(byte value, String format) {
		return angleToString(value & 0xFF, format);
	}

	public static String angleToString(int value) {
		return angleToString(value, null);
	}

	public static String angleToString(int value, String format) {
		// The format wrapper is disposed in the outer finally and the returned string handle is
		// freed in the inner one. So an exception from NResult.check or from the conversion still
		// releases whatever was already created.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BdifAngleToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public static String qualityToString(byte value) {
		return qualityToString(value, null);
	}

	/**
	 * Unlike the angle helpers, there is no int overload here; the byte is masked inline, so all
	 * 256 byte values map to 0..255.
	 */
	public static String qualityToString(byte value, String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BdifQualityToStringExN(value & 0xFF, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public static int makeFormat(short owner, short type) {
		// Packing and unpacking of owner and type are done entirely in native code; no bit layout
		// is computed in Java.
		return BdifMakeFormat(owner, type);
	}

	public static short getFormatOwner(int format) {
		return BdifGetFormatOwner(format);
	}

	public static short getFormatType(int format) {
		return BdifGetFormatType(format);
	}
	
	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private BDIFTypes() {
		
	}
}
