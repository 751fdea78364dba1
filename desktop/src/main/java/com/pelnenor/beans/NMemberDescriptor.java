/*
 * Common base wrapper for method, property and event descriptor handles. Its static block binds
 * NMemberDescriptorTypeOf to the core library and passes NTypeMap several things: the type query,
 * this class, a handle factory and the three subclass types. nativeTypeOf turns the returned type
 * handle into an NType.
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
 * Describes a member (method, property or event) of a native type.
 */
public class NMemberDescriptor extends NObject {

	static {
		Native.register(NMemberDescriptor.class, NCore.NATIVE_LIBRARY);
		// The three descriptor subclasses are listed in this same add call, after the factory.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMemberDescriptorTypeOf(rhValue);
			}
		}, NMemberDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMemberDescriptor(handle, false);
			}
		}, NMethodDescriptor.class, NPropertyDescriptor.class, NEventDescriptor.class);
	}

	private static native int NMemberDescriptorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMemberDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue keeps the handle with the new NType. The unref in finally gets the
			// handle itself only when fromHandle threw before this line.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Protected, so the subclasses and the factory above can create instances. The factory passes
	 * false for claimHandle.
	 */
	protected NMemberDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
