/*
 * Wraps a native Type-5 record handle and adds only type registration to what ANFImageBinaryRecord
 * provides. The static block binds ANType5RecordTypeOf to the biometrics library, then adds the
 * class to NTypeMap with that query and a factory.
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
 * A Type-5 record: a low-resolution binary fingerprint image.
 */
public final class ANType5Record extends ANFImageBinaryRecord {

	static {
		Native.register(ANType5Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType5RecordTypeOf(rhValue);
			}
		}, ANType5Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType5Record(handle, false);
			}
		});
	}

	private static native int ANType5RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType5Record::ANType5RecordTypeOf);
	}

	/**
	 * Private, so the fromHandle factory in the static block is the only creator.
	 */
	private ANType5Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
