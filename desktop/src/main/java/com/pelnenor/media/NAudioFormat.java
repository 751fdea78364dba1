/*
 * Ties the audio kind of media format to the native library. Loading the class registers its
 * native methods with the media library and records two things in NTypeMap: how to get the native
 * type, and how to wrap a handle as an NAudioFormat.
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
 * An audio format (of a microphone or a sound source). Adds only the native type lookup.
 */
public final class NAudioFormat extends NMediaFormat {

	static {
		Native.register(NAudioFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAudioFormatTypeOf(rhValue);
			}
		}, NAudioFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NAudioFormat(handle, false);
			}
		});
	}

	private static native int NAudioFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAudioFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// value now holds the handle, so hValue is cleared and the finally hands unref null;
			// if fromHandle throws, the handle itself goes to unref instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NAudioFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
