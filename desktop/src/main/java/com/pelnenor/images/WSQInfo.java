/*
 * Wraps a native WSQ image-info object. The bit rate and the NIST comment flag can be read and
 * set, while the implementation number and the NISTCom object can only be read. Each accessor
 * passes this object's handle to one native function, checks the returned status with
 * NResult.check, and only then reads the by-reference holder. Class loading binds the native
 * methods and registers the type in NTypeMap together with NISTCom.class.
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
import com.sun.jna.ptr.ShortByReference;

public final class WSQInfo extends NImageInfo {

	/**
	 * Default bit rate of 0.75. Nothing in this class applies it, so it reaches native code only
	 * when a caller passes it to setBitRate.
	 */
	public static final float DEFAULT_BIT_RATE = 0.75f;

	/**
	 * Implementation-number values to compare against getImplementationNumber; every one of them
	 * fits in an unsigned 16-bit field.
	 */
	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_WIN32_X86_LEGACY = 10150;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_WIN64_X64_LEGACY = 10151;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_WIN32_X86 = 10158;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_WIN64_X64 = 10157;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_DEBIAN_I386_LEGACY = 10152;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_DEBIAN_AMD64_LEGACY = 10153;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_LINUX_I386 = 10160;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_LINUX_AMD64 = 10159;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_LINUX_ARM = 10166;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_LINUX_ARM64 = 10165;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_MACOSX_INTEL_LEGACY = 10154;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_MACOSX_INTEL64_LEGACY = 10155;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_MACOSX_POWERPC_LEGACY = 10156;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_MACOSX_INTEL64 = 10163;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_ANDROID_ARM = 10161;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_ANDROID_ARM64 = 10162;

	public static final int IMPLEMENTATION_NEUROTECHNOLOGY_IOS_ARM64 = 10164;

	/**
	 * Single-bit flag value; no method in this class reads it or passes it on.
	 */
	public static final int RECOVER_CORRUPT_FILE = 0x00100000;

	static {
		Native.register(WSQInfo.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return WsqInfoTypeOf(rhValue);
			}
		}, WSQInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new WSQInfo(handle, false);
			}
		}, NISTCom.class);
	}

	private static native int WsqInfoTypeOf(HNObjectByReference rhValue);

	private static native int WsqInfoGetBitRate(HNObject handle, FloatByReference rValue);

	private static native int WsqInfoSetBitRate(HNObject handle, float value);

	private static native int WsqInfoGetImplementationNumber(HNObject handle, ShortByReference rValue);

	private static native int WsqInfoHasNistCom(HNObject handle, BooleanByReference rValue);

	private static native int WsqInfoSetHasNistCom(HNObject handle, boolean value);

	private static native int WsqInfoGetNistCom(HNObject handle, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(WsqInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private WSQInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public float getBitRate() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(WsqInfoGetBitRate(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setBitRate(float value) {
		NResult.check(WsqInfoSetBitRate(getHandle(), value));
	}

	public int getImplementationNumber() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(WsqInfoGetImplementationNumber(getHandle(), rValue));
		// The native value is a 16-bit short, and masking with 0xffff reads it as unsigned. For
		// example, a raw short of -25536 is returned as 40000 rather than as a negative number.
		return rValue.getValue() & 0xffff;
	}

	public boolean hasNISTCom() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(WsqInfoHasNistCom(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setHasNISTCom(boolean value) {
		NResult.check(WsqInfoSetHasNistCom(getHandle(), value));
	}

	public NISTCom getNISTCom() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(WsqInfoGetNistCom(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after a successful wrap keeps the finally block from unreferencing a
			// handle the returned NISTCom now holds. If fromHandle throws, the handle is still in
			// hValue and gets unreferenced.
			NISTCom value = NObject.fromHandle(hValue, true, true, NISTCom.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
}
