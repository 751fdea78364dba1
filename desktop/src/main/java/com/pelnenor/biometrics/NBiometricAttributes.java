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
 * Base of the attributes of one object found in a biometric sample (NFAttributes, NLAttributes,
 * NEAttributes, NSAttributes).
 */
public class NBiometricAttributes extends NObject {

	static {
		Native.register(NBiometricAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricAttributesTypeOf(rhValue);
			}
		}, NBiometricAttributes.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricAttributes(handle, false);
			}
		}, NBiometric.class);
	}

	private static native int NBiometricAttributesTypeOf(HNObjectByReference rhValue);

	private static native int NBiometricAttributesGetChild(HNObject handle, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NBiometricAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The sample cut out of the owner for this object, such as one finger of a slap image; null
	 * when there is none.
	 */
	public NBiometric getChild() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricAttributesGetChild(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBiometric value = fromHandle(hValue, true, true, NBiometric.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
}
