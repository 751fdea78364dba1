/*
 * Wraps native method-descriptor handles. The static block binds NMethodDescriptorTypeOf to the
 * core library and gives NTypeMap the type query and a factory. nativeTypeOf checks the native
 * result code and then wraps the type handle as an NType.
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
 * Describes a method of a native type.
 */
public class NMethodDescriptor extends NMemberDescriptor {

	static {
		Native.register(NMethodDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMethodDescriptorTypeOf(rhValue);
			}
		}, NMethodDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that reach the factory are wrapped with claimHandle false.
				return new NMethodDescriptor(handle, false);
			}
		});
	}

	private static native int NMethodDescriptorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMethodDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the local is nulled, so the finally block passes null to
			// unref. A throw from fromHandle leaves the handle for unref.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Protected so NCustomMethodDescriptor can extend it.
	 */
	protected NMethodDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
