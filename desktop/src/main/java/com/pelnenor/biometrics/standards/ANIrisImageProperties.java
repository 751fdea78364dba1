/*
 * Carries the horizontal and vertical orientation and the scan type of an iris image as public,
 * mutable fields, and ties the class to its native structure type. The static block binds the
 * native method, then registers this class together with ANIrisImagePropertiesData in NTypeMap.
 * nativeTypeOf calls the native query, checks the status, and hands the resulting handle to a new
 * NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANIrisImagePropertiesData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANIrisImageProperties {

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		// Registration must follow binding, because the callback passed to addStructure calls the
		// native method bound here.
		Native.register(ANIrisImageProperties.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANIrisImagePropertiesTypeOf(rhValue); } }, ANIrisImageProperties.class, ANIrisImagePropertiesData.class);
	}

	private static native int ANIrisImagePropertiesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANIrisImagePropertiesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue hands ownership to the returned NType; if fromHandle fails, the
			// finally block still releases the raw handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ==============================================
	// Fields
	// ==============================================

	public BDIFIrisOrientation horzOrientation;

	public BDIFIrisOrientation vertOrientation;

	public BDIFIrisScanType   scanType;

	// ==============================================
	// Constructor
	// ==============================================

	public ANIrisImageProperties() {
		// Each of the three properties starts as UNDEFINED, for example horzOrientation and
		// vertOrientation both get BDIFIrisOrientation.UNDEFINED.
		this(BDIFIrisOrientation.UNDEFINED, BDIFIrisOrientation.UNDEFINED, BDIFIrisScanType.UNDEFINED);
	}

	public ANIrisImageProperties(BDIFIrisOrientation horzOrientation, BDIFIrisOrientation vertOrientation, BDIFIrisScanType scanType) {
		this.horzOrientation = horzOrientation;
		this.vertOrientation = vertOrientation;
		this.scanType = scanType;
	}
}
