/*
 * Wraps a native finger view handle: line lengths and a decoded NImage come from native calls made
 * with getHandle() through NativeList helpers. The static block binds the natives and registers
 * with NTypeMap a factory plus FIRFingerViewSegment.class; FIRecord lists objects of this class.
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
 * One finger view (image) of a finger image record.
 */
public final class FIRFingerView extends NObject {

	static {
		// In the static initializer, so the natives are bound before any method here can call
		// them.
		Native.register(FIRFingerView.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FirFingerViewTypeOf(rhValue);
			}
		}, FIRFingerView.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FIRFingerView(handle, false);
			}
		}, FIRFingerViewSegment.class);
	}

	private static native int FirFingerViewTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, FIRFingerView::FirFingerViewTypeOf);
	}

	/**
	 * Private; in the shown code only the registered factory calls it.
	 */
	private FIRFingerView(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Each native writes its result into its last argument, which the NativeList helper supplies.
	 */
	private static native int FirFingerViewGetHorzLineLength(HNObject hRecord, IntByReference rValue);
	private static native int FirFingerViewGetVertLineLength(HNObject hRecord, IntByReference rValue);
	private static native int FirFingerViewToNImage(HNObject hRecord, HNObjectByReference rhImage);

	/**
	 * The image width in pixels, as the record gives it.
	 */
	public int getHorzLineLength() {
		return NativeList.getInt(r -> FirFingerViewGetHorzLineLength(getHandle(), r));
	}

	/**
	 * The image height in pixels, as the record gives it.
	 */
	public int getVertLineLength() {
		return NativeList.getInt(r -> FirFingerViewGetVertLineLength(getHandle(), r));
	}

	/**
	 * Decodes the record's image.
	 */
	public NImage toNImage() {
		return NativeList.getObject(NImage.class, r -> FirFingerViewToNImage(getHandle(), r));
	}

}
