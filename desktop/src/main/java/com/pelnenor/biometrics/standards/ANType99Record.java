/*
 * Wraps a native Type-99 record handle and adds only type registration to ANASCIIBinaryRecord. The
 * static block binds ANType99RecordTypeOf to the biometrics library, then adds the class to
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
 * A Type-99 record: CBEFF biometric data.
 */
public final class ANType99Record extends ANASCIIBinaryRecord {

	static {
		Native.register(ANType99Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType99RecordTypeOf(rhValue);
			}
		}, ANType99Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType99Record(handle, false);
			}
		});
	}

	private static native int ANType99RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType99Record::ANType99RecordTypeOf);
	}

	/**
	 * Private, so instances are created only through the registered factory.
	 */
	private ANType99Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
