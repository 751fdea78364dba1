/*
 * Binds the native type lookup for device event descriptors and adds the class to NTypeMap so
 * handles of that type become NDeviceEventDescriptor wrappers. Unlike the device classes, it binds
 * against the core native library.
 */
package com.pelnenor.devices.beans;

import com.pelnenor.beans.NCustomEventDescriptor;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Describes an event of a <b>NDevice</b>.
 *
 */
public final class NDeviceEventDescriptor extends NCustomEventDescriptor {

	///////////////////////// native methods /////////////////////////
	@SuppressWarnings("unused")
	private static native int NDeviceEventDescriptorTypeOf(HNObjectByReference rhValue);

	/**
	 * Retrieves native type.
	 *
	 * @return native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceEventDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set and the finally block releases it; on
			// success it is cleared so the returned wrapper keeps the handle.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Binds against NCore.NATIVE_LIBRARY, not the device library used by the device classes.
		Native.register(NDeviceEventDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceEventDescriptorTypeOf(rhValue);
			}
		}, NDeviceEventDescriptor.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Only this factory and no public constructor creates instances, always from an
				// existing handle.
				return new NDeviceEventDescriptor(handle, false);
			}
		});
	}

	private NDeviceEventDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
