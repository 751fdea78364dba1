/*
 * Wraps a native Type-1 record handle and adds nothing beyond type registration; all other
 * behaviour comes from ANASCIIRecord. The static block binds ANType1RecordTypeOf to the biometrics
 * library, then adds the class to NTypeMap with that type query and a factory that builds
 * instances from handles.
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
 * A Type-1 record: the transaction information.
 */
public final class ANType1Record extends ANASCIIRecord {

	static {
		Native.register(ANType1Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType1RecordTypeOf(rhValue);
			}
		}, ANType1Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType1Record(handle, false);
			}
		});
	}

	private static native int ANType1RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType1Record::ANType1RecordTypeOf);
	}

	/**
	 * Private, so an instance can be created only through the registered factory.
	 */
	private ANType1Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
