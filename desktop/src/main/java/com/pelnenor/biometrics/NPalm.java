/*
 * Wraps a native palm object as an NFrictionRidge subclass. The static block binds the native
 * functions and registers with NTypeMap a factory that wraps existing handles, while the public
 * constructor has the native library create a new palm and takes that handle.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NPalm extends NFrictionRidge {

	static {
		Native.register(NPalm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPalmTypeOf(rhValue);
			}
		}, NPalm.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles that arrive through this factory are wrapped with claimHandle false,
				// unlike the public constructor, which passes true for the handle it has just
				// created.
				return new NPalm(handle, false);
			}
		});
	}

	private static native int NPalmTypeOf(HNObjectByReference rhValue);
	private static native int NPalmCreate(HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPalmCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPalmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
	        NType value = fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
	        hValue = null;
	        return value;
		} finally {
			unref(hValue);
		}
	}

	private NPalm(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NPalm() {
		this(create(), true);
	}
}
