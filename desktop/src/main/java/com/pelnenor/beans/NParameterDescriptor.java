/*
 * Wraps native parameter-descriptor handles. It follows the same registration as the member
 * descriptors but extends NObject directly and is final. The static block binds the native type
 * query to the core library and gives NTypeMap a factory; nativeTypeOf returns the wrapped NType.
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
 * Describes a parameter of a native method or connection.
 */
public final class NParameterDescriptor extends NObject {

	static {
		Native.register(NParameterDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NParameterDescriptorTypeOf(rhValue);
			}
		}, NParameterDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Because the constructor is private, this factory is the only code in the class
				// that creates instances, always with claimHandle false.
				return new NParameterDescriptor(handle, false);
			}
		});
	}

	private static native int NParameterDescriptorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NParameterDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Setting hValue to null after fromHandle returns means unref in the finally block
			// does not get the handle that now backs the NType.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NParameterDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
