/*
 * Wraps a native face record handle; the private constructor is reached only through the
 * FromHandle callback that the static block registers with NTypeMap.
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
 * A face template record, one face of an NLTemplate.
 */
public final class NLRecord extends NObject implements Cloneable {

	static {
		Native.register(NLRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLRecordTypeOf(rhValue);
			}
		}, NLRecord.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, unlike the true that NLExtractor and NMatcher pass
				// for handles they create.
				return new NLRecord(handle, false);
			}
		});
	}

	private static native int NLRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after the wrap means unref in the finally block sees the handle only
			// when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NLRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
