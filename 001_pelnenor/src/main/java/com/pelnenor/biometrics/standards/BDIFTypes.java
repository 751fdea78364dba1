/*
 * Groups static helpers for biometric data interchange values. These are flag constants,
 * conversions of encoded angles to and from degrees and radians, text for angles and quality, and
 * format codes made from owner and type parts. Every method forwards to a native function bound in
 * the static block, which runs when the class is first initialised, before any call. Byte
 * overloads widen to an unsigned int and fall through to the int versions. The two string methods
 * share one pattern: wrap the format, check the result code, convert, then free the native string.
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

public final class BDIFTypes {

	public static final int IRIS_DEVICE_UNIQUE_IDENTIFIER_LENGTH = 16;

	/**
	 * Each flag is a distinct bit, so callers can combine them with bitwise OR; for example
	 * FLAG_NON_STRICT_READ | FLAG_ALLOW_QUALITY gives 0x5.
	 */
	public static final int FLAG_NON_STRICT_READ = 0x00000001;
	public static final int FLAG_DO_NOT_CHECK_CBEFF_PRODUCT_ID = 0x00000002;
	public static final int FLAG_ALLOW_QUALITY = 0x00000004;
	public static final int FLAG_ALLOW_OUT_OF_BOUNDS_FEATURES = 0x00000008;

	/**
	 * The handle is read only after NResult.check accepts the result code. It is unref'd only if
	 * wrapping it into an NType does not complete, because on success it goes to the returned
	 * value.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifTypesTypeOf(rhValue));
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

	public static boolean isCertificationFlagValid(byte value) {
		return BdifCertificationFlagIsValid(value);
	}

	/**
	 * Masking with 0xFF reads the byte as unsigned, so (byte) -56 becomes 200 rather than -56
	 * before the int overload converts it.
	 */
	public static float angleToDegrees(byte value, BDIFStandard standard) {
		return angleToDegrees(value & 0xFF, standard);
	}

	/**
	 * The standard is checked first because its getValue() is passed to the native conversion; a
	 * null standard fails with a NullPointerException whose message names it.
	 */
	public static float angleToDegrees(int value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleToDegrees(value, standard.getValue());
	}

	public static int angleFromDegrees(float value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleFromDegrees(value, standard.getValue());
	}

	public static double angleToRadians(byte value, BDIFStandard standard) {
		return angleToRadians(value & 0xFF, standard);
	}

	public static double angleToRadians(int value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleToRadians(value, standard.getValue());
	}

	public static int angleFromRadians(double value, BDIFStandard standard) {
		if (standard == null) {
			throw new NullPointerException("standard");
		}
		return BdifAngleFromRadians(value, standard.getValue());
	}

	public static String angleToString(byte angle) {
		return angleToString(angle, null);
	}

	public static String angleToString(byte angle, String format) {
		return angleToString(angle & 0xFF, format);
	}

	public static String angleToString(int angle) {
		return angleToString(angle, null);
	}

	/**
	 * The outer finally disposes the format wrapper and the inner one frees the native result
	 * string, so both are released even if the check or conversion throws. The Java string is
	 * built before the native one is freed.
	 */
	public static String angleToString(int angle, String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BdifAngleToStringN(angle, f.getHandle(), rhValue));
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

	public static String qualityToString(byte quality) {
		return qualityToString(quality, null);
	}

	/**
	 * Unlike the angle overloads, the quality byte goes to the native call as a signed byte,
	 * without widening to an unsigned int.
	 */
	public static String qualityToString(byte quality, String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BdifQualityToStringN(quality, f.getHandle(), rhValue));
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
		return BdifMakeFormat(owner, type);
	}

	public static short getFormatOwner(int format) {
		return BdifGetFormatOwner(format);
	}

	public static short getFormatType(int format) {
		return BdifGetFormatType(format);
	}

	private static native int BdifTypesTypeOf(HNObjectByReference rhValue);

	private static native boolean BdifCertificationFlagIsValid(byte value);

	private static native float BdifAngleToDegrees(int value, int standard);

	private static native int BdifAngleFromDegrees(float value, int standard);

	private static native double BdifAngleToRadians(int value, int standard);

	private static native int BdifAngleFromRadians(double value, int standard);

	private static native int BdifAngleToStringN(int angle, HNString format, HNStringByReference rhValue);

	private static native int BdifQualityToStringN(byte quality, HNString format, HNStringByReference rhValue);

	private static native int BdifMakeFormat(short owner, short type);

	private static native short BdifGetFormatOwner(int format);

	private static native short BdifGetFormatType(int format);

	private BDIFTypes() {
	}

	static {
		// JNA direct mapping binds the native methods declared above to the biometrics library. A
		// type-of callback is then registered with NTypeMap for this class and each listed BDIF
		// type.
		Native.register(BDIFTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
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
				BDIFFaceFeaturePoint.class
				);
	}
}
