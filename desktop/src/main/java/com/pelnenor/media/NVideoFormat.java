/*
 * Ties the video kind of media format to the native library. Loading the class registers its
 * native methods with the media library and records two things in NTypeMap: how to get the native
 * type, and how to wrap a handle as an NVideoFormat.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A video format (of a camera or a video source). Adds only the native type lookup.
 */
public final class NVideoFormat extends NMediaFormat {

	static {
		Native.register(NVideoFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVideoFormatTypeOf(rhValue);
			}
		}, NVideoFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NVideoFormat(handle, false);
			}
		});
	}

	private static native int NVideoFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoFormatTypeOf(rhValue));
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
	 * Private, so instances come only from the factory registered above, which passes false for
	 * claimHandle.
	 */
	private NVideoFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
