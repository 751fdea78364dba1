/*
 * Wraps a native Type-17 record handle and inherits all of its image access from
 * ANImageASCIIBinaryRecord. The static block binds ANType17RecordTypeOf, then adds the class to
 * NTypeMap with that query and a factory that builds from handles.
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
 * A Type-17 record: an iris image.
 */
public final class ANType17Record extends ANImageASCIIBinaryRecord {

	static {
		Native.register(ANType17Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType17RecordTypeOf(rhValue);
			}
		}, ANType17Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType17Record(handle, false);
			}
		});
	}

	private static native int ANType17RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType17Record::ANType17RecordTypeOf);
	}

	/**
	 * Private, so the registered fromHandle factory is the only creator.
	 */
	private ANType17Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
