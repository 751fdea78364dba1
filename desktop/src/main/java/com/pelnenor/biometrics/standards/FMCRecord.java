/*
 * Wraps a native compact-card finger minutiae record handle with no accessors of its own: the
 * static block binds the natives and registers with NTypeMap a factory that wraps handles as
 * FMCRecord, and nativeTypeOf exposes the native type.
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

/**
 * A finger minutiae record in the compact card format (ISO/IEC 19794-2 card formats).
 */
public final class FMCRecord extends NObject {

	static {
		Native.register(FMCRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FMCRecordTypeOf(rhValue);
			}
		}, FMCRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FMCRecord(handle, false);
			}
		});
	}

	private static native int FMCRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		// NativeList.getObject supplies the out-reference that FMCRecordTypeOf fills.
		return NativeList.getObject(NType.class, FMCRecord::FMCRecordTypeOf);
	}

	private FMCRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
