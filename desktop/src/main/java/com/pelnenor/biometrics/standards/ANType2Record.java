/*
 * Wraps a native Type-2 record handle and inherits everything but type registration from
 * ANASCIIRecord. The static block binds ANType2RecordTypeOf first, then registers the class in
 * NTypeMap with that query and a factory that builds instances from handles.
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
 * A Type-2 record: user-defined descriptive text.
 */
public final class ANType2Record extends ANASCIIRecord {

	static {
		// The binding has to come before NTypeMap.add, whose type query calls the native method
		// bound here.
		Native.register(ANType2Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType2RecordTypeOf(rhValue);
			}
		}, ANType2Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType2Record(handle, false);
			}
		});
	}

	private static native int ANType2RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType2Record::ANType2RecordTypeOf);
	}

	private ANType2Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
