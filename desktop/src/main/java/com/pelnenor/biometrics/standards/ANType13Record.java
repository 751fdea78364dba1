/*
 * Wraps a native Type-13 record handle and adds nothing but type registration; everything else is
 * inherited from ANFPImageASCIIBinaryRecord. The static block binds ANType13RecordTypeOf, then
 * adds the class to NTypeMap with that query and a handle-to-object factory.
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
 * A Type-13 record: a variable-resolution latent friction ridge image.
 */
public final class ANType13Record extends ANFPImageASCIIBinaryRecord {

	static {
		Native.register(ANType13Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType13RecordTypeOf(rhValue);
			}
		}, ANType13Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType13Record(handle, false);
			}
		});
	}

	private static native int ANType13RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType13Record::ANType13RecordTypeOf);
	}

	/**
	 * Private, so instances are made only through the fromHandle factory registered above.
	 */
	private ANType13Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
