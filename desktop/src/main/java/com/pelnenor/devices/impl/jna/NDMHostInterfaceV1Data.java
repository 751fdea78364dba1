/*
 * Maps a native host-interface table of six function pointers onto Java callback fields, so Java
 * code can call into the host through them. The constructor attaches the structure to existing
 * native memory, reads the pointers into the callback fields, then passes each callback to
 * NTypes.setCallbackThreadInitializer. finalize keeps the callbacks referenced for as long as the
 * structure lives.
 */
package com.pelnenor.devices.impl.jna;

import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public final class NDMHostInterfaceV1Data extends Structure {

	/**
	 * The driver name is passed in, and the loaded flag comes back through the BooleanByReference
	 * out-parameter.
	 */
	public static interface NDMHostInterfaceV1IsDriverLoaded extends NCallback {
		int invoke(HNString pDriverName, BooleanByReference pbIsLoaded);
	}

	public static interface NDMHostInterfaceV1AddDevice extends NCallback {
		int invoke(Pointer pContext, Pointer pDriver, Pointer pDevice);
	}

	public static interface NDMHostInterfaceV1LoseDevice extends NCallback {
		int invoke(Pointer pContext, Pointer pDriver, Pointer pDevice);
	}

	public static interface NDMHostInterfaceV1RemoveDevice extends NCallback {
		int invoke(Pointer pContext, Pointer pDriver, Pointer pDevice);
	}

	public static interface NDMHostInterfaceV1DevicePropertyChanged extends NCallback {
		int invoke(Pointer pContext, Pointer pDevice, HNString propertyName, Pointer pDriver);
	}

	public static interface NDMHostInterfaceV1IsDevicePresent extends NCallback {
		int invoke(HNString driverName, HNString devicePath, HNString deviceId, BooleanByReference isPresent);
	}

	public NDMHostInterfaceV1IsDriverLoaded isDriverLoaded;
	public NDMHostInterfaceV1AddDevice addDevice;
	public NDMHostInterfaceV1LoseDevice loseDevice;
	public NDMHostInterfaceV1RemoveDevice removeDevice;
	public NDMHostInterfaceV1DevicePropertyChanged devicePropertyChanged;
	public NDMHostInterfaceV1IsDevicePresent isDevicePresent;

	/**
	 * JNA lays out the fields in this order, so it must match the native table; swapping two names
	 * would bind each callback to the other's function pointer.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("isDriverLoaded", "addDevice", "loseDevice", "removeDevice", "devicePropertyChanged",
				"isDevicePresent");
	}

	public NDMHostInterfaceV1Data(Pointer pValue) {
		// useMemory must come before read so that the fields are filled from the caller's native
		// table rather than from memory this structure would allocate itself.
		useMemory(pValue);
		read();

		NTypes.setCallbackThreadInitializer(isDriverLoaded);
		NTypes.setCallbackThreadInitializer(addDevice);
		NTypes.setCallbackThreadInitializer(loseDevice);
		NTypes.setCallbackThreadInitializer(removeDevice);
		NTypes.setCallbackThreadInitializer(devicePropertyChanged);
		NTypes.setCallbackThreadInitializer(isDevicePresent);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Touch the callbacks so they stay reachable until this structure is finalized
		isDriverLoaded.getClass();
		addDevice.getClass();
		loseDevice.getClass();
		removeDevice.getClass();
		devicePropertyChanged.getClass();
		isDevicePresent.getClass();
	}
}
