/*
 * Binds the native type lookup for device method descriptors and adds the class to NTypeMap, so
 * native handles of that type are wrapped as NDeviceMethodDescriptor.
 */
package com.pelnenor.devices.beans;

import com.pelnenor.beans.NCustomMethodDescriptor;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NDeviceMethodDescriptor extends NCustomMethodDescriptor {

	///////////////////////// native methods /////////////////////////
	@SuppressWarnings("unused")
	private static native int NDeviceMethodDescriptorTypeOf(HNObjectByReference rhValue);

	/**
	 * Retrieves native type.
	 *
	 * @return native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceMethodDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The handle is released in finally only if wrapping fails, because it is cleared once
			// the NType holds it.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Uses the core native library, like the other descriptor classes.
		Native.register(NDeviceMethodDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceMethodDescriptorTypeOf(rhValue);
			}
		}, NDeviceMethodDescriptor.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Wraps a handle handed over by the type map, passing false for claimHandle.
				return new NDeviceMethodDescriptor(handle, false);
			}
		});
	}

	private NDeviceMethodDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
