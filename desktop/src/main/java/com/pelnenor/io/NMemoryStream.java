/*
 * Wraps a native memory-stream handle as an NStream. The static block registers the natives with
 * the core library and gives the type map a factory that builds this wrapper from a handle.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A native stream over a block of memory.
 */
public final class NMemoryStream extends NStream {

	static {
		Native.register(NMemoryStream.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMemoryStreamTypeOf(rhValue);
			}
		}, NMemoryStream.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle; the private constructor makes this factory the
				// only place the shown code creates one.
				return new NMemoryStream(handle, false);
			}
		});
	}

	private static native int NMemoryStreamTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemoryStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			// Nulled after wrapping, so the finally releases the type handle only when fromHandle
			// throws.
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NMemoryStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
