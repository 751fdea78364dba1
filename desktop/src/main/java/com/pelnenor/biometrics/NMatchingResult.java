/*
 * Wraps a native matching result handle and reads its id and score through JNA calls that are
 * bound when the class loads. The static block registers the native methods. It also hands
 * NTypeMap the type-of callback and a factory that builds instances with claimHandle false, and
 * that factory is the only caller of the private constructor. Each getter passes the current
 * handle to one native call, checks the status code with NResult.check, then reads the
 * out-reference.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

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

	private static native int NMatchingResultGetId(HNObject handle, HNStringByReference rhValue);

	private static native int NMatchingResultGetScore(HNObject handle, IntByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatchingResultTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue once fromHandle returns means the finally block passes null to unref
			// on success, and passes the raw handle only when fromHandle throws.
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

	/**
	 * The id of the matched subject.
	 */
	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMatchingResultGetId(getHandle(), rhValue));
		try {
			// The native string is freed in the finally block, so it is released even when
			// converting it to a Java String throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The matching score; the higher, the surer the match.
	 */
	public int getScore() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMatchingResultGetScore(getHandle(), rValue));
		return rValue.getValue();
	}
}
