/*
 * Wraps a native database-backed biometric connection. The class registers its native type and
 * factory with NTypeMap but has no public constructor. Instances arise only from native handles
 * through the registered factory, which does not claim them, or from subclass constructors.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public class NDatabaseBiometricConnection extends NBiometricConnection {

	static {
		Native.register(NDatabaseBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDatabaseBiometricConnectionTypeOf(rhValue);
			}
		}, NDatabaseBiometricConnection.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles wrapped here are not claimed, matching the other factories that NTypeMap
				// uses for existing native objects.
				return new NDatabaseBiometricConnection(handle, false);
			}
		}, NSQLiteBiometricConnection.class);
	}

	private static native int NDatabaseBiometricConnectionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDatabaseBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Protected, so only subclasses and the factory above can create instances. The claimHandle
	 * flag is passed up to NBiometricConnection unchanged.
	 */
	protected NDatabaseBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
