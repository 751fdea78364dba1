/*
 * Wraps a native Type-10 record handle. All of its behaviour, including the width, height and
 * image getters, is inherited from ANImageASCIIBinaryRecord. The static block binds
 * ANType10RecordTypeOf to the biometrics library, then registers the class in NTypeMap with that
 * type query and a factory.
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
 * A Type-10 record: a photographic body part image (face, scar, mark, tattoo and the like).
 */
public final class ANType10Record extends ANImageASCIIBinaryRecord {

	static {
		Native.register(ANType10Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType10RecordTypeOf(rhValue);
			}
		}, ANType10Record.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType10Record(handle, false);
			}
		});
	}

	private static native int ANType10RecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANType10Record::ANType10RecordTypeOf);
	}

	/**
	 * Private, so the factory registered in the static block is the only code that creates
	 * instances.
	 */
	private ANType10Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
