/*
 * Creates a native fingerprint extractor and runs it on a grayscale image to get a status and an
 * NFRecord. extract passes the image handle and the position and impression codes, then wraps the
 * returned record handle and status code in an ExtractResult. The getters read settings through
 * getParameter with the parameter ids below, mapping enum-valued ones with their get methods.
 */
package com.pelnenor.biometrics;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Deprecated fingerprint and palmprint extractor: it makes an NFRecord from a grayscale image. Its
 * settings are object parameters of part 0.
 */
@Deprecated
public final class NFExtractor extends NObject {

	/**
	 * The status of an extraction and, when it is TEMPLATE_CREATED, the record made.
	 */
	public static final class ExtractResult {

		/**
		 * Built only by extract, from the status code the library wrote.
		 */
		private final NFEExtractionStatus status;
		private final NFRecord record;

		private ExtractResult(NFEExtractionStatus status, NFRecord record) {
			this.status = status;
			this.record = record;
		}

		public NFEExtractionStatus getStatus() {
			return status;
		}

		public NFRecord getRecord() {
			return record;
		}
	}

	static {
		Native.register(NFExtractor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFExtractorTypeOf(rhValue);
			}
		}, NFExtractor.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps handles handed over by the type map with claimHandle false, unlike the
				// public constructor.
				return new NFExtractor(handle, false);
			}
		}, NFEExtractionStatus.class, NFEReturnedImage.class, NFRidgeCountsType.class, NFRecord.class);
	}

	/**
	 * Parameter ids passed to getParameter; each getter below reads one of them.
	 */
	private static final int PARAMETER_RETURNED_IMAGE = 10;
	private static final int PARAMETER_EXTRACTED_RIDGE_COUNTS = 11;
	private static final int PARAMETER_USE_QUALITY = 12;
	private static final int PARAMETER_QUALITY_THRESHOLD = 13;
	private static final int PARAMETER_MIN_MINUTIA_COUNT = 14;

	private static native int NFExtractorTypeOf(HNObjectByReference rhValue);
	private static native int NFExtractorCreate(HNObjectByReference rhValue);
	private static native int NFExtractorExtract(HNObject handle, HNObject hImage, int position, int impressionType, IntByReference rStatus, HNObjectByReference rhRecord);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFExtractorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Returns the new handle without wrapping it; the public constructor passes it on with
	 * claimHandle true.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFExtractorCreate(rhValue));
		return rhValue.getValue();
	}

	private NFExtractor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFExtractor() {
		this(create(), true);
	}

	public ExtractResult extract(NGrayscaleImage image, NFPosition position, NFImpressionType impressionType) {
		// All three arguments are checked here so none reaches the native call as null; the enum
		// codes come from getValue.
		if (image == null) throw new NullPointerException("image");
		if (position == null) throw new NullPointerException("position");
		if (impressionType == null) throw new NullPointerException("impressionType");
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(NFExtractorExtract(getHandle(), image.getHandle(), position.getValue(), impressionType.getValue(), rStatus, rhRecord));
		// hValue is set to null right after fromHandle wraps it, so the finally block unreferences
		// the record handle itself only when fromHandle throws.
		HNObject hValue = rhRecord.getValue();
		try {
			NFRecord record = fromHandle(hValue, NFRecord.class);
			hValue = null;
			return new ExtractResult(NFEExtractionStatus.get(rStatus.getValue()), record);
		} finally {
			unref(hValue);
		}
	}

	public NFEReturnedImage getReturnedImage() {
		// Reads the parameter as an Integer code and maps it to a constant;
		// getExtractedRidgeCounts does the same with NFRidgeCountsType.
		return NFEReturnedImage.get(getParameter(PARAMETER_RETURNED_IMAGE, Integer.class));
	}

	public NFRidgeCountsType getExtractedRidgeCounts() {
		return NFRidgeCountsType.get(getParameter(PARAMETER_EXTRACTED_RIDGE_COUNTS, Integer.class));
	}

	/**
	 * Whether extraction fails for images below the quality threshold.
	 */
	public boolean isUseQuality() {
		return getParameter(PARAMETER_USE_QUALITY, Boolean.class);
	}

	public int getQualityThreshold() {
		return getParameter(PARAMETER_QUALITY_THRESHOLD, Integer.class);
	}

	/**
	 * Fewest minutiae a record may have; extraction of fewer fails. 0 turns the check off.
	 */
	public int getMinMinutiaCount() {
		return getParameter(PARAMETER_MIN_MINUTIA_COUNT, Integer.class);
	}
}
