/*
 * Wraps native fingerprint image binary records and reads their image resolution. The static block
 * binds the native functions and registers the class, its factory and the subclasses ANType3Record
 * to ANType6Record with NTypeMap. nativeTypeOf and getImageResolution both go through NativeList
 * helpers that take the native call as a function.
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
import com.sun.jna.ptr.IntByReference;

/**
 * A binary record that holds a fingerprint image (Type-3 to Type-6).
 */
public class ANFImageBinaryRecord extends ANImageBinaryRecord {

	static {
		Native.register(ANFImageBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFImageBinaryRecordTypeOf(rhValue);
			}
		}, ANFImageBinaryRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANFImageBinaryRecord(handle, false);
			}
		}, ANType3Record.class, ANType4Record.class, ANType5Record.class, ANType6Record.class);
	}

	private static native int ANFImageBinaryRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANFImageBinaryRecord::ANFImageBinaryRecordTypeOf);
	}

	ANFImageBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * This method is declared among the instance members, but Native.register in the static block
	 * still binds it, because JNA direct mapping binds every native method of the class.
	 */
	private static native int ANFImageBinaryRecordGetImageResolution(HNObject hRecord, IntByReference rValue);

	/**
	 * The scanning resolution in pixels per meter (19685 for 500 pixels per inch).
	 */
	public int getImageResolution() {
		// The value is read from native code on every call and is not cached in Java.
		return NativeList.getInt(r -> ANFImageBinaryRecordGetImageResolution(getHandle(), r));
	}

}
