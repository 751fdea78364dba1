/*
 * Names the application profile a record follows by organization, profile name and version, all
 * public strings. Class loading binds the native type query and registers the class with NTypeMap
 * as a structure mapped through ANApplicationProfileData. nativeTypeOf gets the native type object
 * and wraps it as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANApplicationProfileData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANApplicationProfile {

	static {
		Native.register(ANApplicationProfile.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANApplicationProfileTypeOf(rhValue);
			}
		}, ANApplicationProfile.class, ANApplicationProfileData.class);
	}

	private static native int ANApplicationProfileTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANApplicationProfileTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// After fromHandle succeeds, hValue is nulled so the finally block leaves the handle
			// with the NType; if fromHandle throws, the handle is unreferenced.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * These fields are public and unchecked; the no-argument constructor leaves all three null.
	 */
	public String organization;
	public String profileName;
	public String version;

	public ANApplicationProfile() {
		this(null, null, null);
	}

	public ANApplicationProfile(String organization, String profileName, String version) {
		this.organization = organization;
		this.profileName = profileName;
		this.version = version;
	}

}
