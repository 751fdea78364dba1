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
import com.sun.jna.ptr.IntByReference;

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

	private static native int NSoundBufferGetSampleRate(HNObject hSoundBuffer, IntByReference rValue);

	private static native int NSoundBufferGetBitsPerSample(HNObject hSoundBuffer, IntByReference rValue);

	private static native int NSoundBufferGetChannelCount(HNObject hSoundBuffer, IntByReference rValue);

	/**
	 * Copies up to size bytes of the samples into samples (which may be NULL) and writes the
	 * number of bytes they take to rSize. Samples are signed little-endian PCM of the buffer's bits
	 * per sample, the channels of each instant one after another.
	 */
	private static native int NSoundBufferGetSamples(HNObject hSoundBuffer, byte[] samples, int size, IntByReference rSize);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NSoundBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Samples a second in each channel.
	 */
	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getBitsPerSample() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetBitsPerSample(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getChannelCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetChannelCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * A copy of the samples: signed little-endian PCM, the channels of each instant one after
	 * another.
	 */
	public byte[] getSamples() {
		IntByReference rSize = new IntByReference();
		NResult.check(NSoundBufferGetSamples(getHandle(), null, 0, rSize));
		byte[] samples = new byte[rSize.getValue()];
		NResult.check(NSoundBufferGetSamples(getHandle(), samples, samples.length, rSize));
		return samples;
	}

}
