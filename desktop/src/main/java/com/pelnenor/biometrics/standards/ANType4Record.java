/*
 * Wraps a native Type-4 record handle; everything except type registration is inherited from
 * ANFImageBinaryRecord. The static block binds ANType4RecordTypeOf, then registers the class in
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
 * A Type-4 record: a high-resolution grayscale fingerprint image.
 */
public final class ANType4Record extends ANFImageBinaryRecord {

	static {
		Native.register(ANType4Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType4RecordTypeOf(rhValue);
			}
		}, ANType4Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType4Record(handle, false);
			}
		});
	}

	private static native int ANType4RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType4Record::ANType4RecordTypeOf);
	}

	/**
	 * Private, so the registered factory is the only place where instances are built.
	 */
	private ANType4Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
