/*
 * Wraps a native iris-extractor handle. Creating one through the public constructor asks the
 * NBiometrics library for a new handle, and settings are read and written as numbered object
 * parameters through inherited setParameter and getParameter. extract passes an image and an eye
 * position to the native call. That call fills a status, a segmentation-details structure and a
 * record handle, and extract packs them into an ExtractResult. The static block binds the natives
 * and hands NTypeMap a factory plus the status and record types.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NEESegmentationDetailsData;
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
 * Deprecated iris extractor. Its settings are object parameters of part 0.
 */
@Deprecated
public final class NEExtractor extends NObject {

	/**
	 * The status of an extraction, the boundaries found and, when the status is TEMPLATE_CREATED,
	 * the record made.
	 */
	public static final class ExtractResult {

		/**
		 * The three fields are final and the constructor is private, so only extract builds a
		 * result and it cannot change afterwards.
		 */
		private final NEEExtractionStatus status;
		private final NEESegmentationDetails segmentationDetails;
		/**
		 * May be null, since the native call only makes a record when the status is
		 * TEMPLATE_CREATED.
		 */
		private final NERecord record;

		private ExtractResult(NEEExtractionStatus status, NEESegmentationDetails segmentationDetails, NERecord record) {
			this.status = status;
			this.segmentationDetails = segmentationDetails;
			this.record = record;
		}

		public NEEExtractionStatus getStatus() {
			return status;
		}

		public NEESegmentationDetails getSegmentationDetails() {
			return segmentationDetails;
		}

		public NERecord getRecord() {
			return record;
		}
	}

	static {
		Native.register(NEExtractor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEExtractorTypeOf(rhValue);
			}
		}, NEExtractor.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles coming through the type map are wrapped with claimHandle false. The
				// public constructor instead passes true for the handle it has just created.
				return new NEExtractor(handle, false);
			}
		}, NEEExtractionStatus.class, NERecord.class);
	}

	/**
	 * Parameter ids 10 to 14, one per setting, used as keys with setParameter and getParameter.
	 * Each setter and getter pair must use the same id.
	 */
	private static final int PARAMETER_INNER_BOUNDARY_FROM = 10;
	private static final int PARAMETER_INNER_BOUNDARY_TO = 11;
	private static final int PARAMETER_OUTER_BOUNDARY_FROM = 12;
	private static final int PARAMETER_OUTER_BOUNDARY_TO = 13;
	private static final int PARAMETER_DEINTERLACE = 14;

	private static native int NEExtractorTypeOf(HNObjectByReference rhValue);
	private static native int NEExtractorCreate(HNObjectByReference rhValue);
	private static native int NEExtractorExtract(HNObject handle, HNObject hImage, int position, IntByReference rStatus, NEESegmentationDetailsData pDetails, HNObjectByReference rhRecord);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEExtractorTypeOf(rhValue));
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
	 * Runs before the object exists, as the argument to this(...). A failed result code is passed
	 * to NResult.check before any wrapper is built.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEExtractorCreate(rhValue));
		return rhValue.getValue();
	}

	private NEExtractor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NEExtractor() {
		// The fresh handle from create is passed with claimHandle true.
		this(create(), true);
	}

	/**
	 * Smallest size of the pupil (inner) boundary that is looked for.
	 */
	public void setInnerBoundaryFrom(int value) {
		// The boundary ranges are stored as ints under ids 10 and 11 for the inner boundary and 12
		// and 13 for the outer one.
		setParameter(PARAMETER_INNER_BOUNDARY_FROM, value);
	}

	public void setInnerBoundaryTo(int value) {
		setParameter(PARAMETER_INNER_BOUNDARY_TO, value);
	}

	/**
	 * Smallest size of the iris (outer) boundary that is looked for.
	 */
	public void setOuterBoundaryFrom(int value) {
		setParameter(PARAMETER_OUTER_BOUNDARY_FROM, value);
	}

	public void setOuterBoundaryTo(int value) {
		setParameter(PARAMETER_OUTER_BOUNDARY_TO, value);
	}

	/**
	 * Whether interlaced camera frames are deinterlaced before extraction.
	 */
	public void setDeinterlace(boolean value) {
		// Stored as a boolean under id 14 and read back with Boolean.class in isDeinterlace.
		setParameter(PARAMETER_DEINTERLACE, value);
	}

	public int getInnerBoundaryFrom() {
		// getParameter returns an Integer that is unboxed to int; a null from it would throw
		// NullPointerException here.
		return getParameter(PARAMETER_INNER_BOUNDARY_FROM, Integer.class);
	}

	public int getInnerBoundaryTo() {
		return getParameter(PARAMETER_INNER_BOUNDARY_TO, Integer.class);
	}

	public int getOuterBoundaryFrom() {
		return getParameter(PARAMETER_OUTER_BOUNDARY_FROM, Integer.class);
	}

	public int getOuterBoundaryTo() {
		return getParameter(PARAMETER_OUTER_BOUNDARY_TO, Integer.class);
	}

	public boolean isDeinterlace() {
		// As with the int getters, the Boolean is unboxed, so a null result would throw
		// NullPointerException.
		return getParameter(PARAMETER_DEINTERLACE, Boolean.class);
	}

	/**
	 * Extracts the iris at the given eye position; the record is made only when the status is
	 * TEMPLATE_CREATED, the segmentation details always.
	 */
	public ExtractResult extract(NGrayscaleImage image, NEPosition position) {
		// Both arguments are checked before any native work, and the exception names the argument
		// that was null.
		if (image == null) throw new NullPointerException("image");
		if (position == null) throw new NullPointerException("position");
		// The native call fills this structure, and the outer finally disposes of it on every
		// path, including when the native call fails.
		NEESegmentationDetailsData details = new NEESegmentationDetailsData();
		try {
			IntByReference rStatus = new IntByReference();
			HNObjectByReference rhRecord = new HNObjectByReference();
			// Passes the position's int code. The status is written into rStatus and the record
			// handle into rhRecord.
			NResult.check(NEExtractorExtract(getHandle(), image.getHandle(), position.getValue(), rStatus, details, rhRecord));
			HNObject hValue = rhRecord.getValue();
			try {
				// Uses the two-argument fromHandle, unlike the three-argument form used with the
				// type handles above.
				NERecord record = fromHandle(hValue, NERecord.class);
				hValue = null;
				// getObject reads details here, before the outer finally disposes of them. Moving
				// dispose ahead of this line would leave nothing to read.
				return new ExtractResult(NEEExtractionStatus.get(rStatus.getValue()), details.getObject(), record);
			} finally {
				// Gets the record handle only if fromHandle or building the result threw before
				// hValue was cleared.
				unref(hValue);
			}
		} finally {
			details.dispose();
		}
	}
}
