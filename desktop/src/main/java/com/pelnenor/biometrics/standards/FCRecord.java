/*
 * Wraps a native face image record handle and lists its face images as FCRFaceImage objects,
 * reading the count and each image by index through native calls. The static block binds the
 * natives and registers with NTypeMap a factory plus FCRFaceImage.class.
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

import java.util.List;

/**
 * A face image record (ANSI INCITS 385 or ISO/IEC 19794-5).
 */
public final class FCRecord extends NObject {

	static {
		Native.register(FCRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FCRecordTypeOf(rhValue);
			}
		}, FCRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FCRecord(handle, false);
			}
		}, FCRFaceImage.class);
	}

	private static native int FCRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, FCRecord::FCRecordTypeOf);
	}

	/**
	 * Private; only the registered factory calls it in the shown code.
	 */
	private FCRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int FCRecordGetFaceImageCount(HNObject hRecord, IntByReference rValue);
	private static native int FCRecordGetFaceImage(HNObject hRecord, int index, HNObjectByReference rhValue);

	public List<FCRFaceImage> getFaceImages() {
		// The count lambda and the index lambda both call getHandle() when they run; each image
		// comes back via NativeList.getObject from the handle FCRecordGetFaceImage writes.
		return new NativeList<>(() -> NativeList.getInt(r -> FCRecordGetFaceImageCount(getHandle(), r)),
				i -> NativeList.getObject(FCRFaceImage.class, r -> FCRecordGetFaceImage(getHandle(), i, r)));
	}

}
