/*
 * Wraps a native iris record handle and reads its eye position. The constructor is private, so in
 * this class instances come only from the FromHandle factory registered in the static block, which
 * passes claimHandle false. getPosition asks the library for the position code and maps it with
 * NEPosition.get.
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
import com.sun.jna.ptr.IntByReference;

/**
 * An iris template record, one iris of an NETemplate.
 */
public final class NERecord extends NObject implements Cloneable {

	static {
		Native.register(NERecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NERecordTypeOf(rhValue);
			}
		}, NERecord.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NERecord(handle, false);
			}
		}, NEPosition.class);
	}

	private static native int NERecordTypeOf(HNObjectByReference rhValue);

	private static native int NERecordGetPosition(HNObject handle, IntByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NERecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NERecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The code lands in an IntByReference, and NResult.check sees the native result before the
	 * code is handed to NEPosition.get.
	 */
	public NEPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NERecordGetPosition(getHandle(), rValue));
		return NEPosition.get(rValue.getValue());
	}
}
