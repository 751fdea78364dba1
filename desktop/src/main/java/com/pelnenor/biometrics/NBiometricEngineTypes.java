/*
 * Static-only class that binds a type query to the NBiometrics library. It passes NTypeMap this
 * class with NBiometricOperation named after it, and with no handle factory. nativeTypeOf wraps
 * the type handle as an NType.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Holds no state. Loading it registers the native types of the engine's enumerations.
 */
public final class NBiometricEngineTypes {

	static {
		Native.register(NBiometricEngineTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricEngineTypesTypeOf(rhValue);
			}
		}, NBiometricEngineTypes.class, NBiometricOperation.class);
	}

	private static native int NBiometricEngineTypesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricEngineTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue leaves unref in finally acting only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Private so no instance can be made.
	 */
	private NBiometricEngineTypes() {
	}
}
