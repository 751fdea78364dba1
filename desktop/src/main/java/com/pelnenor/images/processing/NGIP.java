package com.pelnenor.images.processing;

import com.pelnenor.geometry.NGeometry;
import com.pelnenor.geometry.NInterpolationMode;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.Dimension;

/**
 * A class to apply different processing functions on images.
 */
public final class NGIP {

	static {
		// Bound to the NMediaProc library. The type lookup is registered together with NImage and
		// NGeometry.
		Native.register(NGIP.class, NMediaProc.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NgipTypeOf(rhValue);
			}
		}, NGIP.class, NImage.class, NGeometry.class);
	}

	/**
	 * Represents FFT operation result.
	 */
	public static final class FFTResult {

		/**
		 * Set only by the private constructor and never reassigned, so a result always pairs the
		 * two images from one fft call.
		 */
		private NImage real;
		private NImage imaginary;

		private FFTResult(NImage real, NImage imaginary) {
			this.real = real;
			this.imaginary = imaginary;
		}

		/**
		 * Returns the real component of <code>FFTResult</code>.
		 * @return The real component of <code>FFTResult</code>.
		 */
		public NImage getReal() {
			return real;
		}

		/**
		 * Gets the imaginary component of <code>FFTResult</code>.
		 * @return The imaginary component of <code>FFTResult</code>.
		 */
		public NImage getImaginary() {
			return imaginary;
		}

	}

	private static native int NgipTypeOf(HNObjectByReference rhValue);

	/**
	 * Native entry points come in up to three forms. The plain form hands back a new image handle
	 * through rhValue. The Dst form writes into a caller-supplied image. The Same form takes only
	 * the source image.
	 */
	private static native int NgipInvert(HNObject image, HNObjectByReference rhValue);

	private static native int NgipInvertDst(HNObject image, HNObject dstImage);

	private static native int NgipInvertSame(HNObject image);

	private static native int NgipScale(HNObject srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int interpolationMode, HNObjectByReference rhValue);

	private static native int NgipScaleDst(HNObject srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, HNObject dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, int interpolationMode);

	private static native int NgipAdjustBrightnessContrast(HNObject image, double brightness, double contrast, HNObjectByReference rhValue);

	private static native int NgipAdjustBrightnessContrastDst(HNObject image, HNObject dstImage, double brightness, double contrast);

	private static native int NgipAdjustBrightnessContrastSame(HNObject image, double brightness, double contrast);

	private static native int NgipIFFT(HNObject srcReal, HNObject srcImaginary, HNObjectByReference rhValue);

	private static native int NgipFFT(HNObject src, HNObjectByReference rhDstReal, HNObjectByReference rhDstImaginary);

	private static native int NgipApplyMaskToSpectrum(HNObject srcReal, HNObject srcImaginary, HNObject mask);

	private static native int NgipCreateMagnitudeFromSpectrum(HNObject srcReal, HNObject srcImaginary, HNObjectByReference rhValue);

	private static native int NgipFFTGetOptimalSize(HNObject src, IntByReference rWidth, IntByReference rHeight);

	private static native int NgipRotatedCopy(HNObject image, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor, int resultWidth, int resultHeight, NativeSize resultStride, HNObjectByReference rhValue);

	private static native int NgipRotatedCopyDst(HNObject image, HNObject dstImage, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor);

	/**
	 * Private: every member is static, and the class is never instantiated.
	 */
	private NGIP() {

	}

	/**
	 * Gets the <code>NType</code> of this static class.
	 * @return The <code>NType</code> of this static class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once the NType owns the handle keeps the finally block from
			// releasing it. If fromHandle throws, the handle is released there.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Inverts colors in image.
	 * @param image Image to process.
	 * @return <code>NImage</code> with inverted colors of <code>image</code>.
	 */
	public static NImage invert(NImage image) {
		// Checked here so a null reaches the caller as a named NullPointerException rather than
		// failing inside getHandle.
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipInvert(image.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// value stays null unless fromHandle returns a wrapper. The finally block therefore
		// releases the new handle only when wrapping threw or produced nothing. On success, the
		// returned image owns it.
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Performs the inverse of specified image and places the result into target image.
	 * @param image Image to process.
	 * @param dstImage Target image.
	 */
	public static void invert(NImage image, NImage dstImage) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		// Writes into dstImage, so no new handle is created and nothing needs releasing.
		NResult.check(NgipInvertDst(image.getHandle(), dstImage.getHandle()));
	}

	/**
	 * Performs the inverse of specified image and places the result into the image specified.
	 * @param image Image to process and destination image.
	 */
	public static void invertSame(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NgipInvertSame(image.getHandle()));
	}

	/**
	 * Scales image data to the specified dimension values using specified source and dimensions.
	 * @param srcImage Image to process.
	 * @param srcLeft Source left position.
	 * @param srcTop Source top position.
	 * @param srcWidth Source width.
	 * @param srcHeight Source height.
	 * @param dstWidth Destination width.
	 * @param dstHeight Destination height.
	 * @param interpolationMode Interpolation mode used for scaling.
	 * @return Resized image.
	 */
	public static NImage scale(NImage srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		if (interpolationMode == null) {
			throw new NullPointerException("interpolationMode");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// interpolationMode is passed as its integer code from getValue, which the null check
		// above guards. The source rectangle and destination size are not checked here; they reach
		// the native call as given.
		NResult.check(NgipScale(srcImage.getHandle(), srcLeft, srcTop, srcWidth, srcHeight, dstWidth, dstHeight, interpolationMode.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Scales image data to the specified dimension values.
	 * @param srcImage Image to process.
	 * @param dstWidth Destination width.
	 * @param dstHeight Destination height.
	 * @param interpolationMode Interpolation mode used for scaling.
	 * @return Resized image.
	 */
	public static NImage scale(NImage srcImage, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		// Checked before getWidth and getHeight are read to build the full-image rectangle. For
		// example, a 640x480 image scales the region (0, 0, 640, 480). The overload checks
		// interpolationMode.
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		return scale(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), dstWidth, dstHeight, interpolationMode);
	}

	/**
	 * Scales image data to the specified dimensions using specified source and dimensions and places the result into target image.
	 * @param srcImage Image to process.
	 * @param srcLeft Source left position.
	 * @param srcTop Source top position.
	 * @param srcWidth Source width.
	 * @param srcHeight Source height.
	 * @param dstImage Target image.
	 * @param dstLeft Destination left position.
	 * @param dstTop Destination top position.
	 * @param dstWidth Destination width.
	 * @param dstHeight Destination height.
	 * @param interpolationMode Interpolation mode used for scaling.
	 */
	public static void scale(NImage srcImage, int srcLeft, int srcTop, int srcWidth, int srcHeight, NImage dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		if (interpolationMode == null) {
			throw new NullPointerException("interpolationMode");
		}
		NResult.check(NgipScaleDst(srcImage.getHandle(), srcLeft, srcTop, srcWidth, srcHeight, dstImage.getHandle(), dstLeft, dstTop, dstWidth, dstHeight, interpolationMode.getValue()));
	}

	/**
	 * Scales image data to the specified dimensions and places the result into target image.
	 * @param srcImage Image to process.
	 * @param dstImage Target image.
	 * @param dstLeft Destination left position.
	 * @param dstTop Destination top position.
	 * @param dstWidth Destination width.
	 * @param dstHeight Destination height.
	 * @param interpolationMode Interpolation mode used for scaling.
	 */
	public static void scale(NImage srcImage, NImage dstImage, int dstLeft, int dstTop, int dstWidth, int dstHeight, NInterpolationMode interpolationMode) {
		// dstImage and interpolationMode are null-checked by the overload this delegates to.
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		scale(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), dstImage, dstLeft, dstTop, dstWidth, dstHeight, interpolationMode);
	}

	/**
	 * Adjusts image brightness and contrast.
	 * @param image Image to process.
	 * @param brightness Brightness adjustment level.
	 * @param contrast Contrast adjustment level.
	 * @return Changed image.
	 */
	public static NImage adjustBrightnessContrast(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipAdjustBrightnessContrast(image.getHandle(), brightness, contrast, rhValue));
		HNObject hValue = rhValue.getValue();
		// Same ownership rule as invert(NImage): the handle is released only if no wrapper was
		// produced.
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Adjusts image brightness and contrast and places the result into target image.
	 * @param image Image to process.
	 * @param dstImage Target image.
	 * @param brightness Brightness adjustment level.
	 * @param contrast Contrast adjustment level.
	 */
	public static void adjustBrightnessContrast(NImage image, NImage dstImage, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NgipAdjustBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), brightness, contrast));
	}

	/**
	 * Adjusts image brightness and contrast and places the result into source image.
	 * @param image Image to process.
	 * @param brightness Brightness adjustment level.
	 * @param contrast Contrast adjustment level.
	 */
	public static void adjustBrightnessContrastSame(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NgipAdjustBrightnessContrastSame(image.getHandle(), brightness, contrast));
	}

	/**
	 * Performs Inverse Fast Fourier Transform on the provided spectrum data.
	 * @param srcReal Real component of the spectrum data.
	 * @param srcImaginary Imaginary component of the spectrum data.
	 * @return Image containing the result of the IFFT operation.
	 */
	public static NImage ifft(NImage srcReal, NImage srcImaginary) {
		if (srcReal == null) {
			throw new NullPointerException("srcReal");
		}
		if (srcImaginary == null) {
			throw new NullPointerException("srcImaginary");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipIFFT(srcReal.getHandle(), srcImaginary.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// Same ownership rule as invert(NImage).
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Performs Fast Fourier Transform on the provided image.
	 * @param src Image to perform FFT on.
	 * @return <code>FFTResult</code> containing the real and imaginary components of the FFT operation.
	 */
	public static FFTResult fft(NImage src) {
		if (src == null) {
			throw new NullPointerException("src");
		}
		HNObjectByReference rhDstReal = new HNObjectByReference();
		HNObjectByReference rhDstImaginary = new HNObjectByReference();
		NResult.check(NgipFFT(src.getHandle(), rhDstReal, rhDstImaginary));
		HNObject hDstReal = rhDstReal.getValue();
		HNObject hDstImaginary = rhDstImaginary.getValue();
		try {
			NImage dstReal = NObject.fromHandle(hDstReal, NImage.class);
			// Each handle is cleared right after its own wrapper is built. If wrapping the
			// imaginary part throws, the finally block releases only hDstImaginary, because
			// hDstReal is already null and dstReal holds it.
			hDstReal = null;
			NImage dstImaginary = NObject.fromHandle(hDstImaginary, NImage.class);
			hDstImaginary = null;
			// Both wrappers are returned together, so the caller gets both parts or an exception,
			// never one part alone.
			return new FFTResult(dstReal, dstImaginary);
		} finally {
			NObject.unref(hDstReal);
			NObject.unref(hDstImaginary);
		}
	}

	/**
	 * Applies mask to specified spectrum.
	 * @param srcReal Real component of the spectrum data.
	 * @param srcImaginary Imaginary component of the spectrum data.
	 * @param mask Mask image.
	 */
	public static void applyMaskToSpectrum(NImage srcReal, NImage srcImaginary, NImage mask) {
		if (srcReal == null) {
			throw new NullPointerException("srcReal");
		}
		if (srcImaginary == null) {
			throw new NullPointerException("srcImaginary");
		}
		if (mask == null) {
			throw new NullPointerException("mask");
		}
		// Only a status comes back, and no image handle is created.
		NResult.check(NgipApplyMaskToSpectrum(srcReal.getHandle(), srcImaginary.getHandle(), mask.getHandle()));
	}

	/**
	 * Creates magnitude image of specified spectrum.
	 * @param srcReal Real component of the spectrum data.
	 * @param srcImaginary Imaginary component of the spectrum data.
	 * @return Image containing the magnitude spectrum.
	 */
	public static NImage createMagnitudeFromSpectrum(NImage srcReal, NImage srcImaginary) {
		if (srcReal == null) {
			throw new NullPointerException("srcReal");
		}
		if (srcImaginary == null) {
			throw new NullPointerException("srcImaginary");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NgipCreateMagnitudeFromSpectrum(srcReal.getHandle(), srcImaginary.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// Same ownership rule as invert(NImage).
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Calculates optimal sizes for FFT.
	 * @param src Source image.
	 * @return Optimal size calculated based on the source.
	 */
	public static Dimension fftGetOptimalSize(NImage src) {
		if (src == null) {
			throw new NullPointerException("src");
		}
		// Width and height come back through separate out-parameters and are read only after the
		// status check.
		IntByReference rWidth = new IntByReference();
		IntByReference rHeight = new IntByReference();
		NResult.check(NgipFFTGetOptimalSize(src.getHandle(), rWidth, rHeight));
		return new Dimension(rWidth.getValue(), rHeight.getValue());
	}

	/**
	 * Rotates part of image by angle and places the result into destination image.
	 * @param image Source image.
	 * @param dstImage Destination image.
	 * @param centerX X coordinate of center point.
	 * @param centerY Y coordinate of center point.
	 * @param angle Rotation angle.
	 * @param radiusX Horizontal radius of area to rotate.
	 * @param radiusY Vertical radius of area to rotate.
	 * @param backgroundColor Color of area outside image while rotating.
	 */
	public static void rotatedCopy(NImage image, NImage dstImage, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NgipRotatedCopyDst(image.getHandle(), dstImage.getHandle(), centerX, centerY, angle, radiusX, radiusY, backgroundColor));
	}

	/**
	 * Rotates part of image by angle.
	 * @param image Source image.
	 * @param centerX X coordinate of center point
	 * @param centerY Y coordinate of center point.
	 * @param angle Rotation angle.
	 * @param radiusX Horizontal radius of area to rotate.
	 * @param radiusY Vertical radius of area to rotate.
	 * @param backgroundColor Color of area outside image while rotating.
	 * @param resultWidth Width of destination.
	 * @param resultHeight Height of destination.
	 * @param resultStride Stride of destination.
	 * @return Rotated part of image.
	 */
	public static NImage rotatedCopy(NImage image, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor, int resultWidth, int resultHeight, int resultStride) {
		// The (long) cast selects the long overload. Without it, this call resolves to itself and
		// recurses until the stack overflows. Widening keeps the sign, so -1 stays -1L.
		return rotatedCopy(image, centerX, centerY, angle, radiusX, radiusY, backgroundColor, resultWidth, resultHeight, (long) resultStride);
	}

	/**
	 * Rotates part of image by angle.
	 * @param image Source image.
	 * @param centerX X coordinate of center point.
	 * @param centerY Y coordinate of center point.
	 * @param angle Rotation angle.
	 * @param radiusX Horizontal radius of area to rotate.
	 * @param radiusY Vertical radius of area to rotate.
	 * @param backgroundColor Color of area outside image while rotating.
	 * @param resultWidth Width of destination.
	 * @param resultHeight Height of destination.
	 * @param resultStride Stride of destination.
	 * @return Rotated part of image.
	 */
	public static NImage rotatedCopy(NImage image, int centerX, int centerY, double angle, int radiusX, int radiusY, int backgroundColor, int resultWidth, int resultHeight, long resultStride) {
		// Only image is null-checked. Centre, radii, angle and result sizes reach the native call
		// as given.
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// resultStride is wrapped in NativeSize because the native signature takes that type.
		NResult.check(NgipRotatedCopy(image.getHandle(), centerX, centerY, angle, radiusX, radiusY, backgroundColor, resultWidth, resultHeight, new NativeSize(resultStride), rhValue));
		HNObject hValue = rhValue.getValue();
		// Same ownership rule as invert(NImage).
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				NObject.unref(hValue);
			}
		}
	}

}
