/*
 * Wraps a native finger image record handle and lists its finger views as FIRFingerView objects,
 * reading the count and each view by index through native calls. The static block binds the
 * natives and registers with NTypeMap a factory plus FIRFingerView.class.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * A finger image record (ANSI INCITS 381 or ISO/IEC 19794-4).
 */
public final class FIRecord extends NObject {

	static {
		Native.register(FIRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FIRecordTypeOf(rhValue);
			}
		}, FIRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FIRecord(handle, false);
			}
		}, FIRFingerView.class);
	}

	private static native int FIRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, FIRecord::FIRecordTypeOf);
	}

	/**
	 * Private; in the shown code only the registered factory calls it.
	 */
	private FIRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int FIRecordGetFingerViewCount(HNObject hRecord, IntByReference rValue);
	private static native int FIRecordGetFingerView(HNObject hRecord, int index, HNObjectByReference rhValue);

	public List<FIRFingerView> getFingerViews() {
		// Both lambdas call getHandle() when they run; each view is resolved via
		// NativeList.getObject from the handle FIRecordGetFingerView writes for index i.
		return new NativeList<>(() -> NativeList.getInt(r -> FIRecordGetFingerViewCount(getHandle(), r)),
				i -> NativeList.getObject(FIRFingerView.class, r -> FIRecordGetFingerView(getHandle(), i, r)));
	}

}
