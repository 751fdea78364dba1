/*
 * Wraps native connection handles and builds on NExpandableObject. Unlike the descriptor classes,
 * it binds its native method to the NBiometrics library, so loading it first loads that library.
 * The static block hands NTypeMap the type query and a handle factory, and nativeTypeOf wraps the
 * native type handle as an NType.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NExpandableObject;
import com.sun.jna.Native;

/**
 * Base of the connections through which a biometric client reaches a database or a remote server.
 */
public class NBiometricConnection extends NExpandableObject {

	static {
		Native.register(NBiometricConnection.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricConnectionTypeOf(rhValue);
			}
		}, NBiometricConnection.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory wraps handles with claimHandle false; subclasses reach the protected
				// constructor directly.
				return new NBiometricConnection(handle, false);
			}
		});
	}

	private static native int NBiometricConnectionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Nulling the local after the wrap means unref in finally gets the handle only if
			// fromHandle threw.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
