/*
 * Wraps native binary records as an ANRecord subclass. The static block binds the native type-of
 * function and registers the class and its factory, listing ANImageBinaryRecord, ANType7Record and
 * ANType8Record as subclasses. nativeTypeOf hands that function to NativeList.getObject.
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
 * A record with binary fields (Type-3 to Type-8).
 */
public class ANBinaryRecord extends ANRecord {

	static {
		Native.register(ANBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANBinaryRecordTypeOf(rhValue);
			}
		}, ANBinaryRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANBinaryRecord(handle, false);
			}
		}, ANImageBinaryRecord.class, ANType7Record.class, ANType8Record.class);
	}

	private static native int ANBinaryRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANBinaryRecord::ANBinaryRecordTypeOf);
	}

	/**
	 * The constructor is package-private, so records are built only by the registered factory or
	 * by subclasses in this package.
	 */
	ANBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
