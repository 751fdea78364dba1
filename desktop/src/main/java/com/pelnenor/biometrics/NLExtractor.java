package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NLEDetectionDetailsData;
import com.pelnenor.biometrics.jna.NLEFaceData;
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
 * Deprecated face extractor. It finds faces and their feature points in grayscale images and makes
 * NLTemplate face templates, either from one image with extract, or from a stream of frames with
 * extractStart, extractNext for each frame, and extractEnd. Its settings are object parameters of
 * part 0.
 */
@Deprecated
public final class NLExtractor extends NObject {

	/**
	 * What one extraction call gives. extract fills the status, the detection details and the
	 * template; extractNext the status and the details of its frame; extractEnd the status, the
	 * template and the base index.
	 */
	public static final class ExtractResult {

		private final NLEExtractionStatus status;
		private final NLEDetectionDetails detectionDetails;
		private final int baseIndex;
		private final NLTemplate template;

		private ExtractResult(NLEExtractionStatus status, NLEDetectionDetails detectionDetails, int baseIndex, NLTemplate template) {
			this.status = status;
			this.detectionDetails = detectionDetails;
			this.baseIndex = baseIndex;
			this.template = template;
		}

		public NLEExtractionStatus getStatus() {
			return status;
		}

		public NLEDetectionDetails getDetectionDetails() {
			return detectionDetails;
		}

		/**
		 * Index, among the frames given to extractNext, of the frame the template was made from;
		 * -1 in the results of extract and extractNext.
		 */
		public int getBaseIndex() {
			return baseIndex;
		}

		public NLTemplate getTemplate() {
			return template;
		}
	}

	static {
		Native.register(NLExtractor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLExtractorTypeOf(rhValue);
			}
		}, NLExtractor.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NLExtractor(handle, false);
			}
		}, NLEExtractionStatus.class, NLETemplateSize.class, NLTemplate.class);
	}

	private static final int PARAMETER_TEMPLATE_SIZE = 10;
	private static final int PARAMETER_DETECT_ALL_FEATURE_POINTS = 11;
	private static final int PARAMETER_FACE_CONFIDENCE_THRESHOLD = 12;
	private static final int PARAMETER_FACE_QUALITY_THRESHOLD = 13;
	private static final int PARAMETER_LIVENESS_THRESHOLD = 14;
	private static final int PARAMETER_USE_LIVENESS_CHECK = 15;
	private static final int PARAMETER_MIN_IOD = 16;
	private static final int PARAMETER_MAX_IOD = 17;
	private static final int PARAMETER_MAX_ROLL_ANGLE_DEVIATION = 18;
	private static final int PARAMETER_MAX_YAW_ANGLE_DEVIATION = 19;
	private static final int PARAMETER_FAVOR_LARGEST_FACE = 20;
	private static final int PARAMETER_MAX_STREAM_DURATION_IN_FRAMES = 21;

	private static native int NLExtractorTypeOf(HNObjectByReference rhValue);
	private static native int NLExtractorCreate(HNObjectByReference rhValue);

	/**
	 * Finds the faces in the image and keeps them in the extractor until the next call;
	 * NLExtractorGetDetectedFace reads them.
	 */
	private static native int NLExtractorDetectFaces(HNObject handle, HNObject hImage, IntByReference rFaceCount);
	private static native int NLExtractorGetDetectedFace(HNObject handle, int index, NLEFaceData value);
	private static native int NLExtractorDetectFacialFeatures(HNObject handle, HNObject hImage, NLEFaceData face, NLEDetectionDetailsData value);
	private static native int NLExtractorExtract(HNObject handle, HNObject hImage, NLEDetectionDetailsData details, IntByReference rStatus, HNObjectByReference rhTemplate);
	private static native int NLExtractorExtractStart(HNObject handle);
	private static native int NLExtractorExtractNext(HNObject handle, HNObject hImage, NLEDetectionDetailsData details, IntByReference rStatus);
	private static native int NLExtractorExtractEnd(HNObject handle, IntByReference rBaseIndex, IntByReference rStatus, HNObjectByReference rhTemplate);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLExtractorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLExtractorCreate(rhValue));
		return rhValue.getValue();
	}

	private static HNObject imageHandle(NGrayscaleImage image) {
		if (image == null) throw new NullPointerException("image");
		return image.getHandle();
	}

	/**
	 * Wraps the template handle; on failure the handle is released.
	 */
	private static NLTemplate toTemplate(HNObjectByReference rhTemplate) {
		HNObject hValue = rhTemplate.getValue();
		try {
			NLTemplate value = fromHandle(hValue, NLTemplate.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NLExtractor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NLExtractor() {
		this(create(), true);
	}

	/**
	 * The faces found in the image; an empty array when there is none.
	 */
	public NLEFace[] detectFaces(NGrayscaleImage image) {
		IntByReference rCount = new IntByReference();
		NResult.check(NLExtractorDetectFaces(getHandle(), imageHandle(image), rCount));
		NLEFace[] faces = new NLEFace[rCount.getValue()];
		NLEFaceData data = new NLEFaceData();
		try {
			for (int i = 0; i < faces.length; i++) {
				NResult.check(NLExtractorGetDetectedFace(getHandle(), i, data));
				faces[i] = data.getObject();
			}
		} finally {
			data.dispose();
		}
		return faces;
	}

	/**
	 * Finds the eyes and the other feature points of a face returned by detectFaces.
	 */
	public NLEDetectionDetails detectFacialFeatures(NGrayscaleImage image, NLEFace face) {
		if (face == null) throw new NullPointerException("face");
		NLEFaceData faceData = new NLEFaceData();
		NLEDetectionDetailsData details = new NLEDetectionDetailsData();
		try {
			faceData.setObject(face);
			NResult.check(NLExtractorDetectFacialFeatures(getHandle(), imageHandle(image), faceData, details));
			return details.getObject();
		} finally {
			details.dispose();
			faceData.dispose();
		}
	}

	public ExtractResult extract(NGrayscaleImage image) {
		NLEDetectionDetailsData details = new NLEDetectionDetailsData();
		try {
			IntByReference rStatus = new IntByReference();
			HNObjectByReference rhTemplate = new HNObjectByReference();
			NResult.check(NLExtractorExtract(getHandle(), imageHandle(image), details, rStatus, rhTemplate));
			return new ExtractResult(NLEExtractionStatus.get(rStatus.getValue()), details.getObject(), -1, toTemplate(rhTemplate));
		} finally {
			details.dispose();
		}
	}

	public void extractStart() {
		NResult.check(NLExtractorExtractStart(getHandle()));
	}

	/**
	 * Adds one frame to the extraction that extractStart began. The status stays NONE while more
	 * frames are wanted.
	 */
	public ExtractResult extractNext(NGrayscaleImage image) {
		NLEDetectionDetailsData details = new NLEDetectionDetailsData();
		try {
			IntByReference rStatus = new IntByReference();
			NResult.check(NLExtractorExtractNext(getHandle(), imageHandle(image), details, rStatus));
			return new ExtractResult(NLEExtractionStatus.get(rStatus.getValue()), details.getObject(), -1, null);
		} finally {
			details.dispose();
		}
	}

	public ExtractResult extractEnd() {
		IntByReference rBaseIndex = new IntByReference();
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhTemplate = new HNObjectByReference();
		NResult.check(NLExtractorExtractEnd(getHandle(), rBaseIndex, rStatus, rhTemplate));
		return new ExtractResult(NLEExtractionStatus.get(rStatus.getValue()), null, rBaseIndex.getValue(), toTemplate(rhTemplate));
	}

	public void setTemplateSize(NLETemplateSize value) {
		if (value == null) throw new NullPointerException("value");
		setParameter(PARAMETER_TEMPLATE_SIZE, value.getValue());
	}

	public void setDetectAllFeaturePoints(boolean value) {
		setParameter(PARAMETER_DETECT_ALL_FEATURE_POINTS, value);
	}

	public double getFaceConfidenceThreshold() {
		return getParameter(PARAMETER_FACE_CONFIDENCE_THRESHOLD, Double.class);
	}

	public void setFaceConfidenceThreshold(double value) {
		setParameter(PARAMETER_FACE_CONFIDENCE_THRESHOLD, value);
	}

	public int getFaceQualityThreshold() {
		return getParameter(PARAMETER_FACE_QUALITY_THRESHOLD, Integer.class);
	}

	public void setFaceQualityThreshold(int value) {
		setParameter(PARAMETER_FACE_QUALITY_THRESHOLD, value);
	}

	public double getLivenessThreshold() {
		return getParameter(PARAMETER_LIVENESS_THRESHOLD, Double.class);
	}

	public void setLivenessThreshold(double value) {
		setParameter(PARAMETER_LIVENESS_THRESHOLD, value);
	}

	public boolean isUseLivenessCheck() {
		return getParameter(PARAMETER_USE_LIVENESS_CHECK, Boolean.class);
	}

	public void setUseLivenessCheck(boolean value) {
		setParameter(PARAMETER_USE_LIVENESS_CHECK, value);
	}

	/**
	 * Smallest inter-ocular distance, in pixels, of a face that is looked for.
	 */
	public int getMinIod() {
		return getParameter(PARAMETER_MIN_IOD, Integer.class);
	}

	public void setMinIod(int value) {
		setParameter(PARAMETER_MIN_IOD, value);
	}

	public int getMaxIod() {
		return getParameter(PARAMETER_MAX_IOD, Integer.class);
	}

	public void setMaxIod(int value) {
		setParameter(PARAMETER_MAX_IOD, value);
	}

	/**
	 * Largest head roll, in degrees, of a face that is looked for.
	 */
	public short getMaxRollAngleDeviation() {
		return getParameter(PARAMETER_MAX_ROLL_ANGLE_DEVIATION, Short.class);
	}

	public void setMaxRollAngleDeviation(short value) {
		setParameter(PARAMETER_MAX_ROLL_ANGLE_DEVIATION, value);
	}

	public short getMaxYawAngleDeviation() {
		return getParameter(PARAMETER_MAX_YAW_ANGLE_DEVIATION, Short.class);
	}

	public void setMaxYawAngleDeviation(short value) {
		setParameter(PARAMETER_MAX_YAW_ANGLE_DEVIATION, value);
	}

	public boolean isFavorLargestFace() {
		return getParameter(PARAMETER_FAVOR_LARGEST_FACE, Boolean.class);
	}

	public void setFavorLargestFace(boolean value) {
		setParameter(PARAMETER_FAVOR_LARGEST_FACE, value);
	}

	/**
	 * Number of frames after which a streamed extraction ends.
	 */
	public int getMaxStreamDurationInFrames() {
		return getParameter(PARAMETER_MAX_STREAM_DURATION_IN_FRAMES, Integer.class);
	}

	public void setMaxStreamDurationInFrames(int value) {
		setParameter(PARAMETER_MAX_STREAM_DURATION_IN_FRAMES, value);
	}
}
