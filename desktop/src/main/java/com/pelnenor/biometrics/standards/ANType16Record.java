/*
 * Wraps a native Type-16 record handle. Its width, height and image getters all come from
 * ANImageASCIIBinaryRecord. The static block binds ANType16RecordTypeOf to the biometrics library
 * and registers the class in NTypeMap with that query and a factory.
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
 * A Type-16 record: a user-defined variable-resolution image.
 */
public final class ANType16Record extends ANImageASCIIBinaryRecord {

	static {
		Native.register(ANType16Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType16RecordTypeOf(rhValue);
			}
		}, ANType16Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType16Record(handle, false);
			}
		});
	}

	private static native int ANType16RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType16Record::ANType16RecordTypeOf);
	}

	/**
	 * Private, so only the factory registered in the static block creates instances.
	 */
	private ANType16Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
