/*
 * Exposes a native WebP info object through getters and setters. Each accessor forwards this
 * object's handle to one native function and passes the returned status code to NResult.check.
 * Reads fill a by-reference holder, and the holder is read only after the check. Class loading
 * binds the native methods and registers the type with NTypeMap, so native handles of this type
 * can be wrapped through the private constructor.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;

public final class WEBPInfo extends NImageInfo {

	/**
	 * Only declared here: no method in this class applies it, so callers must pass it to
	 * setQuality themselves for it to take effect.
	 */
	public static final float DEFAULT_QUALITY = 75;

	public static final float DEFAULT_METHOD = 4;

	static {
		Native.register(WEBPInfo.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return WebPInfoTypeOf(rhValue);
			}
		}, WEBPInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps handles for the type map with claimHandle set to false; NImageInfo decides
				// what that flag controls.
				return new WEBPInfo(handle, false);
			}
		});
	}

	private static native int WebPInfoTypeOf(HNObjectByReference rhValue);

	private static native int WebPInfoIsLossless(HNObject handle, BooleanByReference rValue);

	private static native int WebPInfoSetLossless(HNObject handle, boolean value);

	private static native int WebPInfoGetQuality(HNObject handle, FloatByReference rValue);

	private static native int WebPInfoSetQuality(HNObject handle, float value);

	private static native int WebPInfoGetMethod(HNObject handle, IntByReference rValue);

	private static native int WebPInfoSetMethod(HNObject handle, int value);

	private static native int WebPInfoGetPreset(HNObject handle, IntByReference rValue);

	private static native int WebPInfoSetPreset(HNObject handle, int value);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(WebPInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling the local after a successful wrap means the finally block unreferences the
			// handle only when fromHandle threw before this line.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private WEBPInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public boolean isLossless() {
		BooleanByReference rValue = new BooleanByReference();
		// getHandle supplies this object's native handle, and rValue is read only after
		// NResult.check has been given the status code.
		NResult.check(WebPInfoIsLossless(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setLossless(boolean value) {
		NResult.check(WebPInfoSetLossless(getHandle(), value));
	}

	public float getQuality() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(WebPInfoGetQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setQuality(float value) {
		NResult.check(WebPInfoSetQuality(getHandle(), value));
	}

	public int getMethod() {
		IntByReference rValue = new IntByReference();
		NResult.check(WebPInfoGetMethod(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setMethod(int value) {
		NResult.check(WebPInfoSetMethod(getHandle(), value));
	}

	public int getPreset() {
		IntByReference rValue = new IntByReference();
		NResult.check(WebPInfoGetPreset(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPreset(int value) {
		NResult.check(WebPInfoSetPreset(getHandle(), value));
	}

}
