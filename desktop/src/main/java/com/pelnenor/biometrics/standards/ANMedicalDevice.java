package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANMedicalDeviceData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANMedicalDevice</b>.
 */
public final class ANMedicalDevice {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		// Binds this class's native methods to the biometrics library. It must run before the
		// callback below calls ANMedicalDeviceTypeOf.
		Native.register(ANMedicalDevice.class, NBiometrics.NATIVE_LIBRARY);
		// Registers ANMedicalDevice and ANMedicalDeviceData as a structure pair, so the type map
		// can get the native type through this callback.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANMedicalDeviceTypeOf(rhValue);
			}
		}, ANMedicalDevice.class, ANMedicalDeviceData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANMedicalDeviceTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failed native result throws here, before any handle is read or wrapped.
		NResult.check(ANMedicalDeviceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The wrapper now holds the handle, so clearing the local keeps the finally block from
			// releasing it. If fromHandle throws, the finally block releases the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * - Type of device.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String deviceType;

	/**
	 * - Manufacturer of the device. May be set to NULL if unknown.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String deviceManufacturer;

	/**
	 * - Brand name of the device. May be set to NULL if unknown.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String deviceMake;

	/**
	 * - Model name (and version number) of the device. May be set to NULL if unknown.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String deviceModel;

	/**
	 * - Device serial number (unique identifier). Must be unique within the scope of the manufacturer.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String deviceSerialNumber;

	/**
	 * - Information specific to the transaction.
	 * <p>
	 * Optional. Field can be set to null.
	 * </p>
	 */
	public String comment;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANMedicalDevice() {
		// Every field starts null, which each of the six allows as optional.
		this(null, null, null, null, null, null);
	}

	public ANMedicalDevice(String deviceType, String deviceManufacturer, String deviceMake, String deviceModel, String deviceSerialNumber, String comment) {
		super();
		this.deviceType = deviceType;
		this.deviceManufacturer = deviceManufacturer;
		this.deviceMake = deviceMake;
		this.deviceModel = deviceModel;
		this.deviceSerialNumber = deviceSerialNumber;
		this.comment = comment;
	}
}
