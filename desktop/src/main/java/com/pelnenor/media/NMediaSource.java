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
 * Where a media reader's samples come from (a file, for example), with the format it delivers for
 * each media type.
 */
public final class NMediaSource extends NObject {

	static {
		Native.register(NMediaSource.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaSourceTypeOf(rhValue);
			}
		}, NMediaSource.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaSource(handle, false);
			}
		}, NMediaType.class, NMediaFormat.class);
	}

	private static native int NMediaSourceTypeOf(HNObjectByReference rhValue);

	/**
	 * Makes hFormat the format delivered for mediaType (an NMediaType value); the source keeps
	 * its own reference to hFormat.
	 */
	private static native int NMediaSourceSetCurrentFormat(HNObject hSource, int mediaType, HNObject hFormat);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NMediaSource(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public void setCurrentFormat(NMediaType mediaType, NMediaFormat format) {
		if (mediaType == null) {
			throw new NullPointerException("mediaType");
		}
		NResult.check(NMediaSourceSetCurrentFormat(getHandle(), mediaType.getValue(), toHandle(format)));
	}

}
