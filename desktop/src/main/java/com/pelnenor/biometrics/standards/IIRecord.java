/*
 * Wraps a native iris image record and exposes its iris images and raw image size through the JNA
 * natives bound in the static block. getIrisImages is a live read-only NativeList: size and get
 * each call the native, and each get wraps a newly returned reference as an IIRIrisImage. The two
 * version constants both hold 0x0100, so an NVersion value alone does not tell an ISO record from
 * an ANSI one.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * An iris image record (ANSI INCITS 379 or ISO/IEC 19794-6).
 */
public final class IIRecord extends NObject {

	static {
		// Binds the natives at class initialization and registers the factory that builds an
		// IIRecord from a native handle with claimHandle false.
		Native.register(IIRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return IIRecordTypeOf(rhValue);
			}
		}, IIRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new IIRecord(handle, false);
			}
		}, IIRIrisImage.class);
	}

	private static native int IIRecordTypeOf(HNObjectByReference rhValue);

	/**
	 * getObject wraps the returned type reference and releases it if wrapping throws.
	 */
	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, IIRecord::IIRecordTypeOf);
	}

	private IIRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int IIRecordGetIrisImageCount(HNObject hRecord, IntByReference rValue);
	private static native int IIRecordGetIrisImage(HNObject hRecord, int index, HNObjectByReference rhValue);

	/**
	 * Each call builds a new view; set and add throw UnsupportedOperationException, as no writers
	 * are given.
	 */
	public List<IIRIrisImage> getIrisImages() {
		return new NativeList<>(() -> NativeList.getInt(r -> IIRecordGetIrisImageCount(getHandle(), r)),
				i -> NativeList.getObject(IIRIrisImage.class, r -> IIRecordGetIrisImage(getHandle(), i, r)));
	}

	/**
	 * Version 1.0 of the ISO format.
	 */
	public static final NVersion VERSION_ISO_10 = new NVersion((short) 0x0100);
	/**
	 * Version 1.0 of the ANSI format.
	 */
	public static final NVersion VERSION_ANSI_10 = new NVersion((short) 0x0100);

	private static native int IIRecordGetRawImageWidth(HNObject hRecord, IntByReference rValue);
	private static native int IIRecordGetRawImageHeight(HNObject hRecord, IntByReference rValue);

	/**
	 * The width of the record's raw (uncompressed) images.
	 */
	public int getRawImageWidth() {
		// One native read per call, with the result code checked before the value is returned.
		return NativeList.getInt(r -> IIRecordGetRawImageWidth(getHandle(), r));
	}

	/**
	 * The height of the record's raw (uncompressed) images.
	 */
	public int getRawImageHeight() {
		return NativeList.getInt(r -> IIRecordGetRawImageHeight(getHandle(), r));
	}

}
