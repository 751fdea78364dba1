/*
 * Wraps a native record type from the biometrics library. The static block binds the native
 * methods through JNA and registers with NTypeMap a type query and a factory that wraps native
 * handles as this class. nativeTypeOf returns the native type descriptor as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANType7Record extends ANBinaryRecord {

	static {
		Native.register(ANType7Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType7RecordTypeOf(rhValue);
			}
		}, ANType7Record.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType7Record(handle, false);
			}
		});
	}

	private static native int ANType7RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType7RecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once fromHandle succeeds keeps the finally block from passing the
			// now-wrapped handle to unref.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public static final int FIELD_UDF = 999;

	/**
	 * In the shown code, only the registered factory calls this, and it passes false for
	 * claimHandle.
	 */
	private ANType7Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
