/*
 * Wraps native grayscale image handles. Class initialisation binds the native type query to the
 * media library and registers it with a factory, so a handle whose native type is grayscale can be
 * wrapped as this class; nativeTypeOf returns that native type.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

/**
 * An image whose pixels are single gray levels (for example NPixelFormat.GRAYSCALE_8U). Adds only
 * the native type lookup; every other member comes from NImage.
 */
public final class NGrayscaleImage extends NImage {

	static {
		Native.register(NGrayscaleImage.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NGrayscaleImageTypeOf(rhValue);
			}
		}, NGrayscaleImage.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The private constructor leaves this factory as the only creator shown here;
				// NImage.toGrayscale casts the result of fromImage to this class.
				return new NGrayscaleImage(handle, false);
			}
		});
	}

	private static native int NGrayscaleImageTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGrayscaleImageTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NGrayscaleImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
