package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * A finger minutiae record (ANSI INCITS 378 or ISO/IEC 19794-2) and its finger views.
 */
public final class FMRecord extends NObject {

	static {
		Native.register(FMRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FMRecordTypeOf(rhValue);
			}
		}, FMRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FMRecord(handle, false);
			}
		}, FMRFingerView.class);
	}

	private static native int FMRecordTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, FMRecord::FMRecordTypeOf);
	}

	private FMRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Version 2.0 of the ISO format; later versions give each finger view its own size.
	 */
	public static final NVersion VERSION_ISO_20 = new NVersion((short) 0x0200);

	private static native int FMRecordCreateFromMemory(HNObject hBuffer, int standard, HNObjectByReference rhRecord);
	private static native int FMRecordGetStandard(HNObject hRecord, IntByReference rValue);
	private static native int FMRecordGetSizeX(HNObject hRecord, IntByReference rValue);
	private static native int FMRecordGetSizeY(HNObject hRecord, IntByReference rValue);
	private static native int FMRecordGetFingerViewCount(HNObject hRecord, IntByReference rValue);
	private static native int FMRecordGetFingerView(HNObject hRecord, int index, HNObjectByReference rhValue);

	private static HNObject create(NBuffer buffer, BDIFStandard standard) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(FMRecordCreateFromMemory(buffer.getHandle(), standard.getValue(), rhRecord));
		return rhRecord.getValue();
	}

	/**
	 * Reads a record of the given standard from the buffer.
	 */
	public FMRecord(NBuffer buffer, BDIFStandard standard) {
		this(create(buffer, standard), true);
	}

	public BDIFStandard getStandard() {
		return BDIFStandard.get(NativeList.getInt(r -> FMRecordGetStandard(getHandle(), r)));
	}

	/**
	 * The image width in pixels (finger views of versions after VERSION_ISO_20 give their own).
	 */
	public int getSizeX() {
		return NativeList.getInt(r -> FMRecordGetSizeX(getHandle(), r));
	}

	/**
	 * The image height in pixels (finger views of versions after VERSION_ISO_20 give their own).
	 */
	public int getSizeY() {
		return NativeList.getInt(r -> FMRecordGetSizeY(getHandle(), r));
	}

	public List<FMRFingerView> getFingerViews() {
		return new NativeList<>(() -> NativeList.getInt(r -> FMRecordGetFingerViewCount(getHandle(), r)),
				i -> NativeList.getObject(FMRFingerView.class, r -> FMRecordGetFingerView(getHandle(), i, r)));
	}

}
