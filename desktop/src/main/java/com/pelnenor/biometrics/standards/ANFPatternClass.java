/*
 * Pairs a BDIFFPatternClass value with an optional vendor string and ties the class to a native
 * type. Loading the class binds its native method to the biometrics library and registers the
 * class in NTypeMap, with ANFPatternClassData and a type-lookup callback. nativeTypeOf calls that
 * native lookup, checks its status and wraps the returned handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFPatternClassData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANFPatternClass {

	static {
		Native.register(ANFPatternClass.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFPatternClassTypeOf(rhValue);
			}
		}, ANFPatternClass.class, ANFPatternClassData.class);
	}

	private static native int ANFPatternClassTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPatternClassTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared after a successful wrap so the finally block does not release a handle the
			// NType now owns.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public BDIFFPatternClass value;
	public String vendorValue;

	public ANFPatternClass() {
		// The no-argument form leaves vendorValue null, so readers of that field must allow for
		// null.
		this(BDIFFPatternClass.UNKNOWN, null);
	}

	public ANFPatternClass(BDIFFPatternClass value, String vendorValue) {
		this.value = value;
		this.vendorValue = vendorValue;
	}

}
