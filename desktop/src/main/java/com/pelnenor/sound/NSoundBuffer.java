/*
 * Wraps a native sound buffer handle. The static block binds the natives from the media library
 * and registers the class in NTypeMap with a factory, so native handles of this type come back as
 * NSoundBuffer objects; the private constructor leaves that factory as the only way to create one.
 */
package com.pelnenor.sound;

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
 * A buffer of sound samples, as microphones and media readers deliver them.
 */
public final class NSoundBuffer extends NObject {

	static {
		Native.register(NSoundBuffer.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSoundBufferTypeOf(rhValue);
			}
		}, NSoundBuffer.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSoundBuffer(handle, false);
			}
		});
	}

	private static native int NSoundBufferTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Throws on a failing result code, before the out handle is used.
		NResult.check(NSoundBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// From here the wrapper owns the reference, so the finally must not release it; on a
			// throw from fromHandle the handle is still set and gets released.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NSoundBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
