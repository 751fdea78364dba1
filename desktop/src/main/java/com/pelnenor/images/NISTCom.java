/*
 * Wraps the native NISTCOM comment object. Class initialisation binds the native type query to the
 * media library and registers a factory for the type; because the constructor is private,
 * instances come only from that factory. nativeTypeOf gives the native type.
 */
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

/**
 * The NISTCOM comment block that a WSQ file may carry (see WSQInfo.getNISTCom).
 */
public final class NISTCom extends NObject {

	static {
		Native.register(NISTCom.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NistComTypeOf(rhValue);
			}
		}, NISTCom.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NISTCom(handle, false);
			}
		});
	}

	private static native int NistComTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NistComTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared after the wrapper takes the handle, so the finally block does not release
			// it; if fromHandle throws, the handle is released there instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NISTCom(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
