/*
 * Holds an image source type plus an optional vendor string, and links this Java class to its
 * native counterpart. The static block binds the native method, then registers the class and
 * ANImageSourceTypeData in NTypeMap behind a callback. nativeTypeOf asks the native library for
 * the type descriptor and returns it wrapped as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANImageSourceTypeData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANImageSourceType {

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		// Binding comes first so that ANImageSourceTypeTypeOf is linked before the registered
		// callback or nativeTypeOf can call it.
		Native.register(ANImageSourceType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANImageSourceTypeTypeOf(rhValue); } }, ANImageSourceType.class, ANImageSourceTypeData.class);
	}

	private static native int ANImageSourceTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageSourceTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local passes the handle to the returned NType; the finally block
			// releases the raw handle only when fromHandle threw before this line.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ==============================================
	// Fields
	// ==============================================

	public BDIFImageSourceType value;

	public String vendorValue;

	// ==============================================
	// Constructor
	// ==============================================

	public ANImageSourceType() {
		// A new instance starts as UNSPECIFIED with no vendor string.
		this(BDIFImageSourceType.UNSPECIFIED, null);
	}

	public ANImageSourceType(BDIFImageSourceType value, String vendorValue) {
		this.value = value;
		this.vendorValue = vendorValue;
	}

}
