/*
 * Wraps a native device object: binds the device natives, registers the type with a factory, and
 * reads the display name and availability. Subclasses such as NCaptureDevice add their calls on
 * the same handle.
 */
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 * Base class of the devices listed by {@link NDeviceManager}.
 */
public class NDevice extends NObject {

	///////////////////////// native methods /////////////////////////
	private static native int NDeviceTypeOf(HNObjectByReference rhValue);

	private static native int NDeviceGetDisplayNameN(HNObject hDevice, HNStringByReference rhValue);

	/**
	 * Tells whether the device is still plugged in and usable.
	 */
	private static native int NDeviceIsAvailable(HNObject hDevice, BooleanByReference rValue);

	static {
		// Registers the type with a factory that builds a plain NDevice with claimHandle false,
		// along with the subclass types listed after it.
		Native.register(NDevice.class, NDevices.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceTypeOf(rhValue);
			}
		}, NDevice.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NDevice(handle, false);
			}
		}, NCaptureDevice.class, NFScanner.class, NIrisScanner.class);
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// hValue is cleared once the NType holds it, so the finally block releases the
			// reference only when wrapping throws.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NDevice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final String getDisplayName() {
		HNStringByReference rhValue = new HNStringByReference();
		// The native hands back a string handle this method must free; the finally block frees it
		// even if conversion to a Java String throws.
		NResult.check(NDeviceGetDisplayNameN(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	public final boolean isAvailable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceIsAvailable(getHandle(), rValue));
		return rValue.getValue();
	}

}
