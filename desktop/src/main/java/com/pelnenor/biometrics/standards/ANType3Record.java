/*
 * Wraps a native Type-3 record handle and adds only type registration to ANFImageBinaryRecord. The
 * static block binds ANType3RecordTypeOf to the biometrics library, then adds the class to
 * NTypeMap with that query and a handle factory.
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
 * A Type-3 record: a low-resolution grayscale fingerprint image.
 */
public final class ANType3Record extends ANFImageBinaryRecord {

	static {
		Native.register(ANType3Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType3RecordTypeOf(rhValue);
			}
		}, ANType3Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType3Record(handle, false);
			}
		});
	}

	private static native int ANType3RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType3Record::ANType3RecordTypeOf);
	}

	/**
	 * Private, so instances arise only from the fromHandle factory registered above.
	 */
	private ANType3Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
