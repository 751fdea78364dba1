/*
 * Holds a measurement-unit setting and three text values as public mutable fields, and links the
 * class to a native structure type. Loading the class binds its native method to the NBiometrics
 * library and registers the class with NTypeMap alongside ANRulerData. nativeTypeOf then asks the
 * library for the type handle and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANRulerData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANRuler {
	public ANMeasurementUnits units;
	public String make;
	public String model;
	public String fpFormNumber;

	static {
		// Registration must run before ANRulerTypeOf is called, since that method has no Java body
		// and is resolved in the native library.
		Native.register(ANRuler.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRulerTypeOf(rhValue);
			}
		}, ANRuler.class, ANRulerData.class);
	}

	private static native int ANRulerTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRulerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue right after wrapping means the finally block gets null on success,
			// and gets the raw handle only if fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public ANRuler() {
		this(ANMeasurementUnits.UNSPECIFIED, null, null, null);
	}

	public ANRuler(ANMeasurementUnits units, String make, String model, String fpFormNumber) {
		this.units = units;
		this.make = make;
		this.model = model;
		this.fpFormNumber = fpFormNumber;
	}

}
