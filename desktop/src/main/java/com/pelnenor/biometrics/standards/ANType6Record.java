/*
 * Wraps a native Type-6 record handle and inherits everything but type registration from
 * ANFImageBinaryRecord. The static block binds ANType6RecordTypeOf, then registers the class in
 * NTypeMap with that type query and a factory that builds instances from handles.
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
 * A Type-6 record: a high-resolution binary fingerprint image.
 */
public final class ANType6Record extends ANFImageBinaryRecord {

	static {
		Native.register(ANType6Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType6RecordTypeOf(rhValue);
			}
		}, ANType6Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType6Record(handle, false);
			}
		});
	}

	private static native int ANType6RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType6Record::ANType6RecordTypeOf);
	}

	/**
	 * Private, so only the registered factory creates instances.
	 */
	private ANType6Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
