/*
 * Groups a device's make, model and serial number as three public strings, and ties the class to
 * its native structure type. The static block binds the native method, then registers this class
 * with ANMakeModelSerialNumberData in NTypeMap. nativeTypeOf runs the native query, checks its
 * status, and returns the handle wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANMakeModelSerialNumberData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANMakeModelSerialNumber {

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		Native.register(ANMakeModelSerialNumber.class, NBiometrics.NATIVE_LIBRARY);
		// The callback calls the native method bound by Native.register above, so this
		// registration must come after it.
		NTypeMap.addStructure(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANMakeModelSerialNumberTypeOf(rhValue); } }, ANMakeModelSerialNumber.class, ANMakeModelSerialNumberData.class);
	}

	private static native int ANMakeModelSerialNumberTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANMakeModelSerialNumberTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// On success the returned NType owns the handle, so finally releases it only if
			// fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ==============================================
	// Fields
	// ==============================================

	public String make;

	public String model;

	public String serialNumber;

	// ==============================================
	// Constructor
	// ==============================================

	public ANMakeModelSerialNumber() {
		// All three fields start as null, so callers set each string they need.
		this(null, null, null);
	}

	public ANMakeModelSerialNumber(String make, String model, String serialNumber) {
		this.make = make;
		this.model = model;
		this.serialNumber = serialNumber;
	}

}
