/*
 * Wraps a native Type-15 record handle and adds only type registration to what
 * ANFPImageASCIIBinaryRecord provides. The static block binds ANType15RecordTypeOf, then registers
 * the class in NTypeMap with that query and a factory.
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
 * A Type-15 record: a variable-resolution palm print image.
 */
public final class ANType15Record extends ANFPImageASCIIBinaryRecord {

	static {
		Native.register(ANType15Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType15RecordTypeOf(rhValue);
			}
		}, ANType15Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType15Record(handle, false);
			}
		});
	}

	private static native int ANType15RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		// ANType15RecordTypeOf fills the reference that getObject supplies, and getObject returns
		// it as an NType.
		return NativeList.getObject(NType.class, ANType15Record::ANType15RecordTypeOf);
	}

	private ANType15Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
