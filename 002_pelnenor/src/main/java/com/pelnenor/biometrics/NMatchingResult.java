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
 * One result of an identification or verification, kept in a subject's matching results.
 */
public final class NMatchingResult extends NObject {

	static {
		Native.register(NMatchingResult.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMatchingResultTypeOf(rhValue);
			}
		}, NMatchingResult.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMatchingResult(handle, false);
			}
		});
	}

	private static native int NMatchingResultTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingResultTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NMatchingResult(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
