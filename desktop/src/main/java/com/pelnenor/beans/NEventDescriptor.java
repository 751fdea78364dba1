/*
 * Wraps native event-descriptor handles so Java code can handle them as NObjects. Loading the
 * class binds its native method to the core library and gives NTypeMap the type query and a
 * factory for handles; nativeTypeOf asks the library for the type object and wraps it as an NType.
 */
package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Describes an event of a native type.
 */
public class NEventDescriptor extends NMemberDescriptor {

	static {
		Native.register(NEventDescriptor.class, NCore.NATIVE_LIBRARY);
		// The factory passes false for claimHandle. The only other way to build an instance is the
		// protected constructor, which NCustomEventDescriptor calls.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEventDescriptorTypeOf(rhValue);
			}
		}, NEventDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NEventDescriptor(handle, false);
			}
		});
	}

	private static native int NEventDescriptorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEventDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once fromHandle has returned, clearing the local makes the finally block pass null
			// to unref. If fromHandle throws, the handle is still set and unref receives it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	protected NEventDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
