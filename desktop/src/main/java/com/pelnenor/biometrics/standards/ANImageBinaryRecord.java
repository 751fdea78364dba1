/*
 * Binary counterpart of the image record: the same binding, registration and getter pattern, but
 * over the ANImageBinaryRecord native functions. The static block binds those functions and
 * registers the class with its type query and handle factory. The three getters each read the
 * width, the height or the decoded image from the native record through getHandle().
 * ANFImageBinaryRecord is named in the same NTypeMap.add call as this class.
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
 * A binary record that holds an image.
 */
public class ANImageBinaryRecord extends ANBinaryRecord {

	static {
		// Sits in the static initializer so that the native methods below are bound before
		// nativeTypeOf or any getter can reach them.
		Native.register(ANImageBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANImageBinaryRecordTypeOf(rhValue);
			}
		}, ANImageBinaryRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANImageBinaryRecord(handle, false);
			}
		}, ANFImageBinaryRecord.class);
	}

	private static native int ANImageBinaryRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, ANImageBinaryRecord::ANImageBinaryRecordTypeOf);
	}

	ANImageBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int ANImageBinaryRecordGetHorzLineLength(HNObject hRecord, IntByReference rValue);
	private static native int ANImageBinaryRecordGetVertLineLength(HNObject hRecord, IntByReference rValue);
	private static native int ANImageBinaryRecordToNImage(HNObject hRecord, HNObjectByReference rhImage);

	/**
	 * The image width in pixels, as the record gives it.
	 */
	public int getHorzLineLength() {
		// The lambda makes the native function write the width into r; no value is kept on the
		// Java side, so each call queries the record again.
		return NativeList.getInt(r -> ANImageBinaryRecordGetHorzLineLength(getHandle(), r));
	}

	/**
	 * The image height in pixels, as the record gives it.
	 */
	public int getVertLineLength() {
		return NativeList.getInt(r -> ANImageBinaryRecordGetVertLineLength(getHandle(), r));
	}

	/**
	 * Decodes the record's image.
	 */
	public NImage toNImage() {
		// The native function fills rhImage with a new image handle, which getObject returns as an
		// NImage.
		return NativeList.getObject(NImage.class, r -> ANImageBinaryRecordToNImage(getHandle(), r));
	}

}
