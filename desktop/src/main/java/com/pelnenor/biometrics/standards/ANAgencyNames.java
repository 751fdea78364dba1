/*
 * Holds a record's destination and originating agency names as two public strings. Class loading
 * binds the native type query and registers the class with NTypeMap as a structure mapped through
 * ANAgencyNamesData, which does the conversion to native memory. nativeTypeOf gets the native type
 * object and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAgencyNamesData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANAgencyNames {

	static {
		Native.register(ANAgencyNames.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAgencyNamesTypeOf(rhValue);
			}
		}, ANAgencyNames.class, ANAgencyNamesData.class);
	}

	private static native int ANAgencyNamesTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAgencyNamesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// When wrapping succeeds hValue is nulled so the finally block leaves the handle to
			// the NType; if wrapping throws, the handle is unreferenced.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Both names are public and may be null; the no-argument constructor leaves both null.
	 */
	public String destinationAgency;
	public String originatingAgency;

	public ANAgencyNames() {
		this(null, null);
	}

	public ANAgencyNames(String destinationAgency, String originatingAgency) {
		this.destinationAgency = destinationAgency;
		this.originatingAgency = originatingAgency;
	}

}
