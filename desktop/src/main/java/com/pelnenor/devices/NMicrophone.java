/*
 * Wraps a native microphone object, fetching its native type and capturing sound samples through
 * methods bound to the device library. The static block binds the native methods and adds the
 * class to NTypeMap, whose factory creates wrappers for existing handles. Each capture calls the
 * native function, checks the result code, then wraps the returned handle as an NSoundBuffer. The
 * time-stamped variant also fills two native longs and bundles them with the buffer in a
 * CaptureResult.
 */
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.LongByReference;

/**
 * Represents a microphone capable of sound capturing.
 *
 * @see NDevice
 * @see NCaptureDevice
 */
public final class NMicrophone extends NCaptureDevice {

	/**
	 * Immutable holder returned by getSoundSampleWithTimeStamp; its only constructor is private,
	 * so instances come from that method alone. Both longs have already been passed through
	 * NTypes.toDuration.
	 */
	public static final class CaptureResult {

		private NSoundBuffer soundBuffer;
		private long timeStamp;
		private long duration;

		private CaptureResult(NSoundBuffer soundBuffer, long timeStamp, long duration) {
			this.soundBuffer = soundBuffer;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}

		public NSoundBuffer getSoundBuffer() {
			return soundBuffer;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public long getDuration() {
			return duration;
		}

	}

	///////////////////////// native methods /////////////////////////
	@SuppressWarnings("unused")
	private static native int NMicrophoneTypeOf(HNObjectByReference rhValue);

	@SuppressWarnings("unused")
	private static native int NMicrophoneGetSoundSample(HNObject hMicrophone, HNObjectByReference rhValue);

	@SuppressWarnings("unused")
	private static native int NMicrophoneGetSoundSampleEx(HNObject hMicrophone, LongByReference rTimeStamp, LongByReference rDuration, HNObjectByReference rhValue);

	/**
	 * Retrieves native type.
	 *
	 * @return native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// NResult.check turns a failing native result code into an exception, so rhValue is read
		// only after success.
		NResult.check(NMicrophoneTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once it is wrapped stops the finally block from releasing the handle
			// the returned object now holds; if fromHandle throws, the raw handle is still
			// released.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Binds the native methods above to the device library, which must happen before any of
		// them is called.
		Native.register(NMicrophone.class, NDevices.NATIVE_LIBRARY);
		// Adds this class to the type map with its native type lookup and a factory;
		// NSoundBuffer.class is passed as a further argument to the same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NMicrophoneTypeOf(rhValue);
			}
		}, NMicrophone.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NMicrophone(handle, false);
			}
		}, NSoundBuffer.class);
	}

	/**
	 * Private, so wrappers come only from the factory registered in the static block.
	 */
	private NMicrophone(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Captures a single sound sample from microphone.
	 *
	 * @return a <code>NSoundBuffer</code> representing captured sound sample.
	 * @see #getSoundSampleWithTimeStamp()
	 */
	public final NSoundBuffer getSoundSample() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMicrophoneGetSoundSample(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The same hand-off as nativeTypeOf: the handle is released in finally unless wrapping
			// succeeds.
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Captures a single sound sample from microphone with time stamp and duration.
	 *
	 * @return an instance of CaptureResult containing captured sound sample, its time stamp and duration.
	 * @see #getSoundSample()
	 * @see CaptureResult
	 */
	public final CaptureResult getSoundSampleWithTimeStamp() {
		HNObjectByReference rhValue = new HNObjectByReference();
		LongByReference rTimeStamp = new LongByReference();
		LongByReference rDuration = new LongByReference();

		// The native call fills the time stamp, the duration and the buffer handle in one step;
		// none of them is read before NResult.check succeeds.
		NResult.check(NMicrophoneGetSoundSampleEx(getHandle(), rTimeStamp, rDuration, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			// Both raw longs are converted with NTypes.toDuration before being stored.
			return new CaptureResult(value, NTypes.toDuration(rTimeStamp.getValue()), NTypes.toDuration(rDuration.getValue()));
		} finally {
			unref(hValue);
		}
	}

}
