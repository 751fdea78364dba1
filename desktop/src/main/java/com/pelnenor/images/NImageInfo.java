package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * What is known of an image beyond its pixels; file formats extend it (TIFFInfo, WEBPInfo,
 * WSQInfo).
 */
public class NImageInfo extends NObject {

	static {
		Native.register(NImageInfo.class, NMedia.NATIVE_LIBRARY);
		// The file-format subclasses are warmed up with this type, so an info handle is wrapped as
		// its own subclass.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageInfoTypeOf(rhValue);
			}
		}, NImageInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImageInfo(handle, false);
			}
		}, TIFFInfo.class, WEBPInfo.class, WSQInfo.class);
	}

	private static native int NImageInfoTypeOf(HNObjectByReference rhValue);

	/**
	 * rValue receives the transform code described in NImageRotateFlipType.
	 */
	private static native int NImageInfoGetTransform(HNObject hInfo, IntByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	protected NImageInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The rotation and flip that turn the stored pixels into the image as it is meant to be seen.
	 */
	public NImageRotateFlipType getTransform() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageInfoGetTransform(getHandle(), rValue));
		return new NImageRotateFlipType(rValue.getValue());
	}

}
