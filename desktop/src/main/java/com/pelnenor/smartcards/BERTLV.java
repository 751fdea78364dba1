/*
 * Wraps a native BER-TLV object. The static block binds the native functions from the core library
 * and registers the class in NTypeMap with a factory, so handles of this native type come back
 * wrapped as BERTLV.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A BER-TLV data object (tag, length, value) as smart cards use it.
 */
public final class BERTLV extends NObject {

	static {
		Native.register(BERTLV.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BerTlvTypeOf(rhValue);
			}
		}, BERTLV.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new BERTLV(handle, false);
			}
		});
	}

	private static native int BerTlvTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing result code throws before any handle is read.
		NResult.check(BerTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling the local after the wrap succeeds keeps the finally from releasing the
			// reference the wrapper now holds; if fromHandle throws, the handle is released.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private BERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
