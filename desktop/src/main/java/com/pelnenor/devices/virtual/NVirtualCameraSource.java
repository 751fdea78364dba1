/*
 * Wraps a native virtual camera source: Connect attaches one to a device manager, getCamera
 * exposes the camera it drives, and the pushSample overloads feed it frames from an image or a
 * file. Each call passes the native handle through, checks the returned code with NResult.check,
 * and turns output handles into Java wrappers. It releases a handle itself only when wrapping
 * fails.
 */
package com.pelnenor.devices.virtual;

import com.pelnenor.devices.NCamera;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NDevices;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public class NVirtualCameraSource extends NObject {

	static {
		Native.register(NVirtualCameraSource.class, NDevices.NATIVE_LIBRARY);
		// Registers the class with the type map, giving both the native type query and a factory
		// that wraps an existing handle with incrementRef false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NVirtualCameraSourceTypeOf(rhValue);
			}
		}, NVirtualCameraSource.class, new FromHandle() {
			public NObject fromHandle(HNObject hValue) {
				return new NVirtualCameraSource(hValue, false);
			}
		});
	}

	private static native int NVirtualCameraSourceTypeOf(HNObjectByReference rhValue);

	private static native int NVirtualCameraSourceConnect(HNObject hDeviceManager, HNObjectByReference rhSource);

	private static native int NVirtualCameraSourceGetCamera(HNObject hSource, HNObjectByReference rhCamera);

	private static native int NVirtualCameraSourcePushSample(HNObject hSource, HNObject hImage, long timestamp, long duration, IntByReference rnIndex);

	private static native int NVirtualCameraSourcePushFileSample(HNObject hSource, HNString hFileName, long timestamp, long duration, IntByReference rnIndex);

	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NVirtualCameraSourceTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue hands the reference to the wrapper, so the finally block
			// unreferences the raw handle only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NVirtualCameraSource(HNObject handle, boolean incrementRef) {
		super(handle, incrementRef);
	}

	public static NVirtualCameraSource Connect(NDeviceManager deviceManager) {
		HNObjectByReference hSource = new HNObjectByReference();
		NResult.check(NVirtualCameraSourceConnect(NObject.toHandle(deviceManager), hSource));
		HNObject hValue = hSource.getValue();
		try {
			// Same ownership handoff as nativeTypeOf, but through the two-argument fromHandle
			// overload.
			NVirtualCameraSource value = NObject.fromHandle(hValue, NVirtualCameraSource.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public NCamera getCamera() {
		HNObjectByReference hCamera = new HNObjectByReference();
		NResult.check(NVirtualCameraSourceGetCamera(getHandle(), hCamera));
		HNObject hValue = hCamera.getValue();
		try {
			NCamera value = NObject.fromHandle(hValue, NCamera.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the index the native side reports for the queued sample through rnIndex; timestamp
	 * and duration are forwarded unchanged.
	 */
	public int pushSample(NImage image, long timestamp, long duration) {
		IntByReference rnIndex = new IntByReference();
		NResult.check(NVirtualCameraSourcePushSample(getHandle(), NObject.toHandle(image), timestamp, duration, rnIndex));
		return rnIndex.getValue();
	}

	public int pushSample(String fileName, long timestamp, long duration) {
		IntByReference rnIndex = new IntByReference();
		// The file name is converted to a native string that must outlive the call, and it is
		// disposed in finally even when NResult.check throws.
		NStringWrapper hValue = new NStringWrapper(fileName);
		try {
			NResult.check(NVirtualCameraSourcePushFileSample(getHandle(), hValue.getHandle(), timestamp, duration, rnIndex));
			return rnIndex.getValue();
		} finally {
			hValue.dispose();
		}
	}
}
