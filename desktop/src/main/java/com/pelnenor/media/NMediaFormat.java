/*
 * Base media format. Loading the class registers its native methods with the media library and
 * records in NTypeMap its native type lookup and a factory that wraps a handle as a plain
 * NMediaFormat. NVideoFormat and NAudioFormat extend it and register factories of their own.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A format a media source can deliver; NVideoFormat and NAudioFormat are its kinds.
 */
public class NMediaFormat extends NObject {

	static {
		Native.register(NMediaFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaFormatTypeOf(rhValue);
			}
		}, NMediaFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaFormat(handle, false);
			}
		}, NVideoFormat.class, NAudioFormat.class);
	}

	private static native int NMediaFormatTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Protected so that the two kinds can call it; it passes handle and claimHandle on to NObject
	 * unchanged.
	 */
	protected NMediaFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
