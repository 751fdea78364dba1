/*
 * Loads the devices native library once, when the class is first used, and exposes it to the
 * device classes that bind their native methods to it; nativeModuleOf wraps the module object the
 * library reports.
 */
package com.pelnenor.devices;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * The devices library (capture devices and their manager).
 */
public final class NDevices {

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// Ensures the library this one depends on is loaded first
		NBiometrics.NATIVE_LIBRARY.getClass();
		NATIVE_LIBRARY = NativeLibrary.getInstance("NDevices", NTypes.API_OPTIONS);
		Native.register(NDevices.class, NATIVE_LIBRARY);
	}

	private static native int NDevicesModuleOf(HNObjectByReference rhValue);

	private NDevices() {
	}

	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDevicesModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			// Cleared once the wrapper holds the handle, so the finally block releases the handle
			// only when wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
