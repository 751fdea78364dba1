/*
 * Shared base for capture devices: binds the capture natives, registers the type, and adds format
 * selection and start/stop control on top of NDevice. Format queries return wrappers over native
 * media format objects, and setCurrentFormat passes a format's handle back to the device. Each
 * native result code is checked, and each method that receives new references releases them itself
 * when wrapping throws.
 */
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMediaFormat;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Base class of devices that capture a media stream (cameras and microphones). A device captures
 * between {@link #startCapturing()} and {@link #stopCapturing()}, in its current format.
 */
public abstract class NCaptureDevice extends NDevice {

	///////////////////////// native methods /////////////////////////
	private static native int NCaptureDeviceTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns a new array of format handles; the caller owns the array and its references.
	 */
	private static native int NCaptureDeviceGetFormats(HNObject hDevice, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NCaptureDeviceGetCurrentFormat(HNObject hDevice, HNObjectByReference rhValue);

	private static native int NCaptureDeviceSetCurrentFormat(HNObject hDevice, HNObject hValue);

	private static native int NCaptureDeviceStartCapturing(HNObject hDevice);

	private static native int NCaptureDeviceStopCapturing(HNObject hDevice);

	private static native int NCaptureDeviceIsCapturing(HNObject hDevice, BooleanByReference rValue);

	static {
		// Registers the type with no FromHandle factory, since this class is abstract, together
		// with the subclass and media format classes listed after it.
		Native.register(NCaptureDevice.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NCaptureDeviceTypeOf(rhValue);
			}
		}, NCaptureDevice.class, NCamera.class, NMicrophone.class, NMediaFormat.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCaptureDeviceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NCaptureDevice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the formats the device can capture in.
	 */
	public final NMediaFormat[] getFormats() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(NCaptureDeviceGetFormats(getHandle(), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		// Once NObjectArray holds the array, arhValues and valueCount are cleared so unrefArray in
		// the finally block gets nothing to release; if construction throws, it gets the array and
		// its count.
		try {
			NObjectArray<NMediaFormat> values = new NObjectArray<>(NMediaFormat.class, arhValues, valueCount);
			arhValues = null;
			valueCount = 0;
			return values.getObjectArray();
		} finally {
			unrefArray(arhValues, valueCount);
		}
	}

	public final NMediaFormat getCurrentFormat() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCaptureDeviceGetCurrentFormat(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The two-argument fromHandle wraps the returned reference; as in getFormats, the
			// finally block releases it only when wrapping throws.
			NMediaFormat value = fromHandle(hValue, NMediaFormat.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public final void setCurrentFormat(NMediaFormat value) {
		NResult.check(NCaptureDeviceSetCurrentFormat(getHandle(), toHandle(value)));
	}

	/**
	 * Capture runs in the current format, so choose it with setCurrentFormat before this call.
	 */
	public final void startCapturing() {
		NResult.check(NCaptureDeviceStartCapturing(getHandle()));
	}

	public final void stopCapturing() {
		NResult.check(NCaptureDeviceStopCapturing(getHandle()));
	}

	/**
	 * Asks the native on each call; nothing is cached on the Java side.
	 */
	public final boolean isCapturing() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NCaptureDeviceIsCapturing(getHandle(), rValue));
		return rValue.getValue();
	}

}
