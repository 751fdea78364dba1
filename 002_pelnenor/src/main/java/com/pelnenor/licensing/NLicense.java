package com.pelnenor.licensing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.io.IOException;

/**
 * Asks the licensing library whether a component is activated on this computer.
 */
public final class NLicense {

	static {
		Native.register(NLicense.class, NLicensing.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLicenseTypeOf(rhValue);
			}
		}, NLicense.class);
	}

	private static native int NLicenseTypeOf(HNObjectByReference rhValue);

	/**
	 * rValue receives whether the named component (such as "Biometrics.FingerMatching") holds an
	 * activated licence. Fails with an I/O error when the licence service can't be reached.
	 */
	private static native int NLicenseIsComponentActivatedN(HNString hName, BooleanByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLicenseTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NLicense() {
	}

	public static boolean isComponentActivated(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException("name");
		}
		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NLicenseIsComponentActivatedN(hName.getHandle(), rValue))));
		} finally {
			hName.dispose();
		}
		return rValue.getValue();
	}

}
