package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

/**
 * Static helpers for images: the readable file formats and colour wrappers.
 */
public final class NImages {

	static {
		Native.register(NImages.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImagesTypeOf(rhValue);
			}
		}, NImages.class, NImage.class);
	}

	private static native int NImagesTypeOf(HNObjectByReference rhValue);

	/**
	 * rhValue receives a new string, freed by the caller: the file name patterns that
	 * NImageCreateFromFileN reads, separated by ';', such as "*.bmp;*.png".
	 */
	private static native int NImagesGetOpenFileFilterN(HNStringByReference rhValue);

	/**
	 * rhValue receives a new colour image that shows hImage's gray levels on a ramp from minColor
	 * (level 0) to maxColor (level 255); colours are 0x00RRGGBB. The new image holds its own
	 * reference to hImage.
	 */
	private static native int NImagesGetGrayscaleColorWrapper(HNObject hImage, int minColor, int maxColor, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImagesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NImages() {
	}

	public static String getOpenFileFilter() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NImagesGetOpenFileFilterN(rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public static NImage getGrayscaleColorWrapper(NImage image, NRGB minColor, NRGB maxColor) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImagesGetGrayscaleColorWrapper(image.getHandle(), minColor.toNative(), maxColor.toNative(), rhValue));
		return NImage.wrap(rhValue.getValue());
	}

}
