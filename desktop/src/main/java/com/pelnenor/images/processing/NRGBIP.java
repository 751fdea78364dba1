/*
 * Wraps a native RGB image-processing library for NImage objects through JNA. Each public image
 * operation rejects null source images with NullPointerException, unwraps its images to handles,
 * calls one private native function, and passes the returned status code to NResult.check. Every
 * operation comes in three forms. The first receives a new image handle through an
 * HNObjectByReference and wraps it with NObject.fromHandle. The second writes into a
 * caller-supplied image. The Same form takes no output at all. The static initializer binds the
 * natives and registers a type callback when the class loads; the class holds no other state and
 * has only a private constructor.
 */
package com.pelnenor.images.processing;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;

public final class NRGBIP {

	static {
		// JNA direct mapping binds every native method declared in this class to the library named
		// by NMediaProc.NATIVE_LIBRARY. Because this runs during class initialization, the
		// bindings exist before any public method can call a native function.
		Native.register(NRGBIP.class, NMediaProc.NATIVE_LIBRARY);
		// Adds an NTypeMap entry whose callback answers through NrgbipTypeOf, registered together
		// with NRGBIP.class and NImage.class.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NrgbipTypeOf(rhValue);
			}
		}, NRGBIP.class, NImage.class);
	}

	// ===========================================================
	// Private native functions
	// ===========================================================

	private static native int NrgbipTypeOf(HNObjectByReference rhValue);

	/**
	 * Each operation has three native entry points, and each returns a status code. The plain one
	 * hands back a new image handle through rhValue. The Dst one takes a destination handle, and
	 * the Same one takes neither.
	 */
	private static native int NrgbipInvert(HNObject hImage, HNObjectByReference rhValue);
	private static native int NrgbipInvertDst(HNObject hImage, HNObject hDstImage);
	private static native int NrgbipInvertSame(HNObject hImage);

	private static native int NrgbipAdjustBrightnessContrast(HNObject hImage, double brightness, double contrast, HNObjectByReference rhValue);
	private static native int NrgbipAdjustBrightnessContrastDst(HNObject hImage, HNObject hDstImage, double brightness, double contrast);
	private static native int NrgbipAdjustBrightnessContrastSame(HNObject hImage, double brightness, double contrast);

	/**
	 * The six channel doubles come in red, green, blue order, each as a brightness then contrast
	 * pair. The Java overloads forward them in exactly this order.
	 */
	private static native int NrgbipAdjustChannelsBrightnessContrast(HNObject hImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast, HNObjectByReference rhValue);
	private static native int NrgbipAdjustChannelsBrightnessContrastDst(HNObject hImage, HNObject hDstImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast);
	private static native int NrgbipAdjustChannelsBrightnessContrastSame(HNObject hImage, double redBrightness, double redContrast, double greenBrightness, double greenContrast, double blueBrightness, double blueContrast);

	private static native int NrgbipColorMatrixTransform(HNObject hImage, double[] colorMatrix, HNObjectByReference rhValue);
	private static native int NrgbipColorMatrixTransformDst(HNObject hImage, HNObject hDstImage, double[] colorMatrix);
	private static native int NrgbipColorMatrixTransformSame(HNObject hImage, double[] colorMatrix);

	private static native int NrgbipAlphaBlend(HNObject hImageA, HNObject hImageB, double alpha, HNObjectByReference rhValue);
	/**
	 * The Dst blend functions take the destination handle before the blend parameters. The public
	 * overloads take the result image last, so their wrappers reorder the arguments.
	 */
	private static native int NrgbipAlphaBlendDst(HNObject hImageA, HNObject hImageB, HNObject hDstImage, double alpha);
	private static native int NrgbipAlphaBlendSame(HNObject hImageA, HNObject hImageB, double alpha);

	private static native int NrgbipAlphaBlendColor(HNObject hImageA, HNObject hImageB, double red, double green, double blue, double alpha, HNObjectByReference rhValue);
	private static native int NrgbipAlphaBlendColorDst(HNObject hImageA, HNObject hImageB, HNObject hDstImage, double red, double green, double blue, double alpha);
	private static native int NrgbipAlphaBlendColorSame(HNObject hImageA, HNObject hImageB, double red, double green, double blue, double alpha);

	private static native int NrgbipAlphaBlendColorMatrix(HNObject hImageA, HNObject hImageB, double[] colorMatrix, HNObjectByReference rhValue);
	private static native int NrgbipAlphaBlendColorMatrixDst(HNObject hImageA, HNObject hImageB, HNObject hDstImage, double[] colorMatrix);
	private static native int NrgbipAlphaBlendColorMatrixSame(HNObject hImageA, HNObject hImageB, double[] colorMatrix);

	// ===========================================================
	// Private constructor
	// ===========================================================

	private NRGBIP() {

	}

	// ===========================================================
	// Public static functions
	// ===========================================================

	public static NType nativeTypeOf() {
		// Out-parameter that the native call fills with the type handle; it is read only after
		// NResult.check has seen the status.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once the wrap succeeds, hValue is cleared so the finally block does not release the
			// handle the returned NType was built from. If fromHandle throws, hValue is still set
			// and gets released.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Gets a new image from the native side through rhValue and returns it wrapped as an NImage.
	 * The handle-to-wrapper pattern here is repeated by every overload that returns an image.
	 */
	public static NImage invert(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipInvert(image.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		NImage value = null;
		try {
			value = NObject.fromHandle(hValue, NImage.class);
			return value;
		} finally {
			// value is still null if fromHandle threw or returned null, and in that case the raw
			// handle is released so it is not left dangling. On success the handle is left alone
			// for the returned NImage.
			if (value == null) {
				NObject.unref(hValue);
			}
		}

	}

	/**
	 * The source image is checked before the destination, so when both are null the exception
	 * names image.
	 */
	public static void invert(NImage image, NImage dstImage) {
		if (image == null) {
			throw new NullPointerException("image");
		} else if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NrgbipInvertDst(image.getHandle(), dstImage.getHandle()));
	}

	/**
	 * With no rhValue and no destination, any result can only be written into the image passed in.
	 */
	public static void invertSame(NImage image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipInvertSame(image.getHandle()));
	}

	/**
	 * Brightness and contrast are passed through unchanged, so any range rules are those of the
	 * native function.
	 */
	public static NImage adjustBrightnessContrast(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAdjustBrightnessContrast(image.getHandle(), brightness, contrast, rhValue));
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

	public static void adjustBrightnessContrast(NImage image, NImage dstImage, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		} else if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NrgbipAdjustBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), brightness, contrast));
	}

	public static void adjustBrightnessContrastSame(NImage image, double brightness, double contrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipAdjustBrightnessContrastSame(image.getHandle(), brightness, contrast));
	}

	/**
	 * Overload resolution selects this form by its six channel doubles. It calls the Channels
	 * native function, not the single-pair one, with the same new-image wrapping as invert.
	 */
	public static NImage adjustBrightnessContrast(NImage image, double redBrightness, double redContrast,
			double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAdjustChannelsBrightnessContrast(image.getHandle(), redBrightness, redContrast,
				greenBrightness, greenContrast, blueBrightness, blueContrast, rhValue));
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
	 * Writes the per-channel result into dstImage. Null checks run in argument order, image first.
	 */
	public static void adjustBrightnessContrast(NImage image, NImage dstImage, double redBrightness, double redContrast,
			double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) {
			throw new NullPointerException("image");
		} else if (dstImage == null) {
			throw new NullPointerException("dstImage");
		}
		NResult.check(NrgbipAdjustChannelsBrightnessContrastDst(image.getHandle(), dstImage.getHandle(), redBrightness, redContrast,
				greenBrightness, greenContrast, blueBrightness, blueContrast));
	}

	/**
	 * Per-channel Same form: only the source handle and the six doubles reach the native side.
	 */
	public static void adjustBrightnessContrastSame(NImage image, double redBrightness, double redContrast,
			double greenBrightness, double greenContrast, double blueBrightness, double blueContrast) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipAdjustChannelsBrightnessContrastSame(image.getHandle(), redBrightness, redContrast,
				greenBrightness, greenContrast, blueBrightness, blueContrast));
	}

	/**
	 * The matrix array is handed to the native function as given; JNA passes its contents as a
	 * native double array for the duration of the call.
	 */
	public static NImage colorMatrixTransform(NImage image, double[] colorMatrix) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipColorMatrixTransform(image.getHandle(), colorMatrix, rhValue));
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
	 * Unlike the other destination overloads, the result image comes after the matrix here. The
	 * native call receives it before the matrix.
	 */
	public static void colorMatrixTransform(NImage image, double[] colorMatrix, NImage resultImage) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipColorMatrixTransformDst(image.getHandle(), resultImage.getHandle(), colorMatrix));
	}

	/**
	 * Same form of the matrix transform: the image handle and the matrix are the only inputs.
	 */
	public static void colorMatrixTransformSame(NImage image, double[] colorMatrix) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(NrgbipColorMatrixTransformSame(image.getHandle(), colorMatrix));
	}

	/**
	 * Blends two images with one alpha weight and returns a new image, wrapped and released on
	 * failure exactly as in invert.
	 */
	public static NImage alphaBlend(NImage imageA, NImage imageB, double alpha) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAlphaBlend(imageA.getHandle(), imageB.getHandle(), alpha, rhValue));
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
	 * Java takes alpha before resultImage, but NrgbipAlphaBlendDst expects the destination handle
	 * third and alpha last. For example, alphaBlend(a, b, 0.5, out) becomes NrgbipAlphaBlendDst(a,
	 * b, out, 0.5).
	 */
	public static void alphaBlend(NImage imageA, NImage imageB, double alpha, NImage resultImage) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		} else if (resultImage == null) {
			throw new NullPointerException("resultImage");
		}
		NResult.check(NrgbipAlphaBlendDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), alpha));
	}

	/**
	 * Two-image Same form: both images must be non-null, and no output handle is passed.
	 */
	public static void alphaBlendSame(NImage imageA, NImage imageB, double alpha) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		NResult.check(NrgbipAlphaBlendSame(imageA.getHandle(), imageB.getHandle(), alpha));
	}

	/**
	 * Distinguished from the single-alpha overload by its four doubles. r, g, b and a map in order
	 * to the native red, green, blue and alpha parameters.
	 */
	public static NImage alphaBlend(NImage imageA, NImage imageB, double r, double g, double b, double a) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAlphaBlendColor(imageA.getHandle(), imageB.getHandle(), r, g, b, a, rhValue));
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
	 * The destination handle is again moved ahead of the colour components, giving the native
	 * order imageA, imageB, resultImage, r, g, b, a.
	 */
	public static void alphaBlend(NImage imageA, NImage imageB, double r, double g, double b, double a, NImage resultImage) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		} else if (resultImage == null) {
			throw new NullPointerException("resultImage");
		}
		NResult.check(NrgbipAlphaBlendColorDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), r, g, b, a));
	}

	/**
	 * Colour blend without an output argument; the three null checks of the other overloads shrink
	 * to two here.
	 */
	public static void alphaBlendSame(NImage imageA, NImage imageB, double r, double g, double b, double a) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		NResult.check(NrgbipAlphaBlendColorSame(imageA.getHandle(), imageB.getHandle(), r, g, b, a));
	}

	/**
	 * Selected over the scalar overloads by the double[] parameter, which reaches
	 * NrgbipAlphaBlendColorMatrix as given.
	 */
	public static NImage alphaBlend(NImage imageA, NImage imageB, double[] colorMatrix) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NrgbipAlphaBlendColorMatrix(imageA.getHandle(), imageB.getHandle(), colorMatrix, rhValue));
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
	 * The destination handle precedes colorMatrix in the native call, although Java takes the
	 * result image last.
	 */
	public static void alphaBlend(NImage imageA, NImage imageB, double[] colorMatrix, NImage resultImage) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		} else if (resultImage == null) {
			throw new NullPointerException("resultImage");
		}
		NResult.check(NrgbipAlphaBlendColorMatrixDst(imageA.getHandle(), imageB.getHandle(), resultImage.getHandle(), colorMatrix));
	}

	/**
	 * Matrix blend Same form: only the two image handles and the matrix are passed, and the status
	 * still goes through NResult.check.
	 */
	public static void alphaBlendSame(NImage imageA, NImage imageB, double[] colorMatrix) {
		if (imageA == null) {
			throw new NullPointerException("imageA");
		} else if (imageB == null) {
			throw new NullPointerException("imageB");
		}
		NResult.check(NrgbipAlphaBlendColorMatrixSame(imageA.getHandle(), imageB.getHandle(), colorMatrix));
	}

}
