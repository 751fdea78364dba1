/*
 * Wraps a native module object. The static block links the native functions to the core library.
 * It also registers the type with a factory that wraps each handle as an NModule, passing false
 * for claimHandle. nativeTypeOf and getCompany each read a new native reference through an
 * out-parameter and release it in a finally block.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.sun.jna.Native;

/**
 * A loaded native library (module), as given by a library's nativeModuleOf().
 */
public class NModule extends NObject {

	static {
		Native.register(NModule.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NModuleTypeOf(rhValue);
			}
		}, NModule.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NModule(handle, false);
			}
		});
	}

	private static native int NModuleTypeOf(HNObjectByReference rhValue);

	/**
	 * Writes a new string with the name of the company that made the module.
	 */
	private static native int NModuleGetCompanyN(HNObject hModule, HNStringByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NModuleTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Nulling hValue leaves the reference with the returned NType, so unref runs only when
			// fromHandle throws.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public String getCompany() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NModuleGetCompanyN(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			// The new native string is freed after it is copied, even when the conversion throws.
			NTypes.free(hValue);
		}
	}
}
