/*
 * Wraps native property-descriptor handles. Loading the class binds NPropertyDescriptorTypeOf to
 * the core library and gives NTypeMap a factory. nativeTypeOf wraps the type handle the library
 * returns as an NType.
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
 * Describes a property of a native type.
 */
public class NPropertyDescriptor extends NMemberDescriptor {

	static {
		Native.register(NPropertyDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPropertyDescriptorTypeOf(rhValue);
			}
		}, NPropertyDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles arriving through the type map are wrapped with claimHandle false.
				return new NPropertyDescriptor(handle, false);
			}
		});
	}

	private static native int NPropertyDescriptorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPropertyDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Only a handle still set here, because fromHandle threw, reaches unref in the finally
			// block; on success the local is cleared first.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Protected, for NCustomPropertyDescriptor and the factory above.
	 */
	protected NPropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
