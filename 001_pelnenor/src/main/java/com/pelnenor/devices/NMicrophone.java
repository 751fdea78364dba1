/*
 * Wraps a native microphone capture device through JNA: the static block binds the native
 * functions and registers a type-of callback and a handle factory with NTypeMap, so that handles
 * of this type become NMicrophone objects. Both public methods call a native function that fills a
 * handle reference, check the result code, convert the handle to a Java object, and unref it only
 * if conversion throws.
 */
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;

/**
 * This class represents a microphone.
 */
public final class NMicrophone extends NCaptureDevice {

	static {
		// Binding must happen before any native method below is called.
		Native.register(NMicrophone.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMicrophoneTypeOf(rhValue);
			}

		}, NMicrophone.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMicrophone(handle, false);
			}
		}, NSoundBuffer.class);
	}

	private static native int NMicrophoneTypeOf(HNObjectByReference rhValue);

	private static native int NMicrophoneGetSoundSample(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Returns the native type of this class.
	 *
	 * @return The native type of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMicrophoneTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Nulling hValue makes the finally block's unref skip the handle that value now owns.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NMicrophone(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the current microphone sound sample.
	 * @return Microphone sound sample.
	 */
	public final NSoundBuffer getSoundSample() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result is checked before rhValue is read.
		NResult.check(NMicrophoneGetSoundSample(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

}
