/*
 * Java wrapper for a native ASCII record handle in the record hierarchy. Class loading binds the
 * native type query and registers a factory in NTypeMap that wraps handles of this native type.
 * The same registration also names three numbered record classes. nativeTypeOf asks the native
 * side for the type object and wraps it as an NType.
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

public class ANASCIIRecord extends ANRecord {

	static {
		Native.register(ANASCIIRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAsciiRecordTypeOf(rhValue);
			}
		}, ANASCIIRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, so the new wrapper is built without claiming the
				// supplied handle.
				return new ANASCIIRecord(handle, false);
			}

		}, ANType1Record.class, ANType2Record.class, ANType9Record.class);
	}

	private static native int ANAsciiRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANAsciiRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once fromHandle returns, hValue is set to null so the finally block does not unref a
			// handle the NType now holds; if fromHandle throws, the handle is unreferenced.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The largest field number an ASCII record allows: 999999999, nine decimal digits.
	 */
	public static final int MAX_FIELD_NUMBER = 999999999;

	/**
	 * Package-private, so outside code gets instances through the registered factory.
	 */
	ANASCIIRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
