/*
 * Wraps a native image record that holds tagged fields, and reads its pixel width, pixel height
 * and decoded image through native calls. The static block binds the native functions first, then
 * registers the class in NTypeMap with a type query and a factory that builds a wrapper from a
 * handle. Each getter passes a lambda to NativeList; the lambda hands getHandle() and an
 * out-parameter to one native function, and NativeList returns the value that function wrote.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A record with tagged fields that holds an image (Type-10 and Type-13 to Type-20).
 */
public class ANImageASCIIBinaryRecord extends ANASCIIBinaryRecord {

	static {
		// Binds every private native method of this class to the biometrics library; because it
		// runs in the static initializer, the binding is done before any of those methods can be
		// called.
		Native.register(ANImageASCIIBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		// ANType10Record, ANType16Record and ANType17Record extend this class and are named in the
		// same registration call, after the factory.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANImageAsciiBinaryRecordTypeOf(rhValue);
			}
		}, ANImageASCIIBinaryRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANImageASCIIBinaryRecord(handle, false);
			}
		}, ANFPImageASCIIBinaryRecord.class, ANType10Record.class, ANType16Record.class, ANType17Record.class,
				ANType20Record.class);
	}

	private static native int ANImageAsciiBinaryRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		// The native type query writes into the reference that getObject supplies, and getObject
		// returns the result as an NType.
		return NativeList.getObject(NType.class, ANImageASCIIBinaryRecord::ANImageAsciiBinaryRecordTypeOf);
	}

	ANImageASCIIBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANImageAsciiBinaryRecordGetHorzLineLength(HNObject hRecord, IntByReference rValue);
	private static native int ANImageAsciiBinaryRecordGetVertLineLength(HNObject hRecord, IntByReference rValue);
	private static native int ANImageAsciiBinaryRecordToNImage(HNObject hRecord, HNObjectByReference rhImage);

	/**
	 * The image width in pixels, as the record gives it.
	 */
	public int getHorzLineLength() {
		// getHandle() is evaluated inside the lambda, and nothing is cached, so each call asks the
		// native record again.
		return NativeList.getInt(r -> ANImageAsciiBinaryRecordGetHorzLineLength(getHandle(), r));
	}

	/**
	 * The image height in pixels, as the record gives it.
	 */
	public int getVertLineLength() {
		return NativeList.getInt(r -> ANImageAsciiBinaryRecordGetVertLineLength(getHandle(), r));
	}

	/**
	 * Decodes the record's image.
	 */
	public NImage toNImage() {
		return NativeList.getObject(NImage.class, r -> ANImageAsciiBinaryRecordToNImage(getHandle(), r));
	}

}
