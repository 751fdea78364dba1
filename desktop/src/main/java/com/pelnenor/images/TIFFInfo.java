/*
 * Binds the native TIFF info type to Java. Class loading registers this class's native method with
 * the media library and adds a type callback and a handle factory to NTypeMap. nativeTypeOf
 * fetches the native type handle and wraps it. No TIFF-specific settings are exposed.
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

public class TIFFInfo extends NImageInfo {

	static {
		Native.register(TIFFInfo.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return TiffInfoTypeOf(rhValue);
			}
		}, TIFFInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new TIFFInfo(handle, false);
			}
		});
	}

	private static native int TiffInfoTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(TiffInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local keeps the finally block from unreferencing a handle that the
			// returned NType now holds.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private TIFFInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
