/*
 * Static-only access to native sound processing, bound from the media-processing library.
 * getSoundLevel passes a buffer's handle to the native function and returns the value written to
 * its out parameter. The type registration names NSoundBuffer.class instead of a factory, and the
 * private constructor keeps the class from being created.
 */
package com.pelnenor.sound.processing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.processing.NMediaProc;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;

/**
 * Processing functions on sound buffers.
 */
public final class NSoundProc {

	static {
		Native.register(NSoundProc.class, NMediaProc.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSoundProcTypeOf(rhValue);
			}
		}, NSoundProc.class, NSoundBuffer.class);
	}

	private static native int NSoundProcTypeOf(HNObjectByReference rhValue);

	/**
	 * rValue receives the loudness of the samples, from 0 (silence) to 1 (full scale).
	 */
	private static native int NSoundProcGetSoundLevel(HNObject hSoundBuffer, DoubleByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result code is checked before the out handle is read.
		NResult.check(NSoundProcTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the reference belongs to the NType, so the finally must skip
			// it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NSoundProc() {
	}

	/**
	 * The loudness of soundBuffer, from 0 (silence) to 1 (full scale).
	 */
	public static double getSoundLevel(NSoundBuffer soundBuffer) {
		// A null buffer is rejected here, with the parameter name as message, before any native
		// call.
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}
		DoubleByReference rValue = new DoubleByReference();
		// The level is read only after the result code checks; a failing call throws and returns
		// nothing.
		NResult.check(NSoundProcGetSoundLevel(soundBuffer.getHandle(), rValue));
		return rValue.getValue();
	}

}
