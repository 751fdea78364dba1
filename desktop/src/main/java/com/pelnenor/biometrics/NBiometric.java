package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NExpandableObject;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Base of the biometric samples of a subject: fingers, palms, faces, irises and voices. Instances
 * come from native handles through the type map or from subclass constructors.
 */
public class NBiometric extends NExpandableObject {

	static {
		Native.register(NBiometric.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTypeOf(rhValue);
			}
		}, NBiometric.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometric(handle, false);
			}
		}, NBiometricStatus.class);
	}

	private static native int NBiometricTypeOf(HNObjectByReference rhValue);

	private static native int NBiometricGetStatus(HNObject handle, IntByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NBiometric(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Status of the last operation that processed this sample, such as its capture or template
	 * creation.
	 */
	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}
}
