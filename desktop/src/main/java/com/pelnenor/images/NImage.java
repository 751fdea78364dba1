package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NExtraChannel;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A native image: a width × height grid of pixels in one NPixelFormat, rows stride bytes apart.
 */
public class NImage extends NObject {

	static {
		Native.register(NImage.class, NMedia.NATIVE_LIBRARY);
		// NGrayscaleImage is warmed up with this type, so a handle of grayscale type is wrapped as
		// NGrayscaleImage even when it is asked for as NImage.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageTypeOf(rhValue);
			}
		}, NImage.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImage(handle, false);
			}
		}, NGrayscaleImage.class, NImageInfo.class);
	}

	private static native int NImageTypeOf(HNObjectByReference rhValue);

	private static native int NImageGetWidth(HNObject hImage, IntByReference rValue);

	private static native int NImageGetHeight(HNObject hImage, IntByReference rValue);

	/**
	 * Bytes from the start of one row to the start of the next.
	 */
	private static native int NImageGetStride(HNObject hImage, NativeSizeByReference rValue);

	/**
	 * rValue receives the pixel format code (see NPixelFormat).
	 */
	private static native int NImageGetPixelFormat(HNObject hImage, IntByReference rValue);

	/**
	 * rhValue receives a new reference to the image's info, which the caller releases. An image
	 * that was not read from a file has a plain NImageInfo with no transform.
	 */
	private static native int NImageGetInfo(HNObject hImage, HNObjectByReference rhValue);

	/**
	 * Copies all pixels into pixels (pixelCount = width × height), row by row from the top, each
	 * as 0xAARRGGBB; alpha is 0xFF where the format has no alpha channel.
	 */
	private static native int NImageGetArgbPixels(HNObject hImage, int[] pixels, int pixelCount);

	/**
	 * Creates a blank (zero-filled) image. A stride of 0 means the smallest stride for the width.
	 * A grayscale pixel format gives an object of the NGrayscaleImage type.
	 */
	private static native int NImageCreate(int pixelFormat, int width, int height, NativeSize stride, HNObjectByReference rhValue);

	/**
	 * Reads an image file (the formats of NImagesGetOpenFileFilterN). Fails with an I/O error
	 * when the file can't be read or decoded.
	 */
	private static native int NImageCreateFromFileN(HNString hFileName, HNObjectByReference rhValue);

	/**
	 * Creates a copy of hSrcImage converted to pixelFormat, with rows stride bytes apart (0: the
	 * smallest stride). The source keeps its own reference.
	 */
	private static native int NImageCreateFromImage(int pixelFormat, NativeSize stride, HNObject hSrcImage, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Takes over a new native reference and wraps it; the reference is released if wrapping fails.
	 */
	static NImage wrap(HNObject hValue) {
		try {
			NImage value = NObject.fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NImage create(NPixelFormat pixelFormat, int width, int height, int stride) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageCreate(pixelFormat.getValue(), width, height, new NativeSize(stride), rhValue));
		return wrap(rhValue.getValue());
	}

	public static NImage fromFile(String fileName) throws IOException {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NImageCreateFromFileN(hFileName.getHandle(), rhValue))));
		} finally {
			hFileName.dispose();
		}
		return wrap(rhValue.getValue());
	}

	public static NImage fromImage(NPixelFormat pixelFormat, int stride, NImage srcImage) {
		if (srcImage == null) {
			throw new NullPointerException("srcImage");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageCreateFromImage(pixelFormat.getValue(), new NativeSize(stride), srcImage.getHandle(), rhValue));
		return wrap(rhValue.getValue());
	}

	protected NImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetWidth(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetHeight(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getStride() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NImageGetStride(getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	public NPixelFormat getPixelFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetPixelFormat(getHandle(), rValue));
		return new NPixelFormat(rValue.getValue());
	}

	public NImageInfo getInfo() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageGetInfo(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImageInfo value = NObject.fromHandle(hValue, true, true, NImageInfo.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * A new 8-bit grayscale copy of this image.
	 */
	public NGrayscaleImage toGrayscale() {
		return (NGrayscaleImage) fromImage(NPixelFormat.GRAYSCALE_8U, 0, this);
	}

	/**
	 * A new AWT image with this image's pixels: TYPE_INT_ARGB when the format has an alpha channel,
	 * else TYPE_INT_RGB.
	 */
	public BufferedImage toImage() {
		int type = getPixelFormat().getExtraChannel() == NExtraChannel.NONE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage image = new BufferedImage(getWidth(), getHeight(), type);
		copyPixelsTo(image);
		return image;
	}

	/**
	 * Writes this image's pixels into image and returns it. When image is not this image's size,
	 * throws UnsupportedOperationException if sameSizeOnly is set, and otherwise returns a new
	 * image from toImage().
	 */
	public Image writeTo(BufferedImage image, boolean sameSizeOnly) {
		if (image == null || image.getWidth() != getWidth() || image.getHeight() != getHeight()) {
			if (sameSizeOnly) {
				throw new UnsupportedOperationException("Image size differs");
			}
			return toImage();
		}
		copyPixelsTo(image);
		return image;
	}

	/**
	 * Writes into image when it is a BufferedImage of this image's size; otherwise returns a new
	 * image from toImage().
	 */
	public Image writeTo(Image image) {
		return image instanceof BufferedImage ? writeTo((BufferedImage) image, false) : toImage();
	}

	private void copyPixelsTo(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		NResult.check(NImageGetArgbPixels(getHandle(), pixels, pixels.length));
		image.setRGB(0, 0, width, height, pixels, 0, width);
	}

}
