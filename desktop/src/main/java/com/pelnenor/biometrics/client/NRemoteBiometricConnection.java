/*
 * Base wrapper for native remote connections that exposes a set of NBiometricOperation values,
 * read from and written to the native object as an int. Subclasses reuse its protected handle
 * constructor. The static initializer binds the native functions and registers the type in
 * NTypeMap, passing NClusterBiometricConnection.class as an extra argument.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

public class NRemoteBiometricConnection extends NBiometricConnection {

	static {
		Native.register(NRemoteBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NRemoteBiometricConnectionTypeOf(rhValue);
			}
		}, NRemoteBiometricConnection.class,
		new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NRemoteBiometricConnection(handle, false);
			}
		}, NClusterBiometricConnection.class);
	}

	private static native int NRemoteBiometricConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NRemoteBiometricConnectionGetOperations(HNObject handle, IntByReference rValue);

	private static native int NRemoteBiometricConnectionSetOperations(HNObject handle, int value);

	/**
	 * @return Returns the actual native(unmanaged) type object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRemoteBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// hValue is cleared once the NType owns the handle, so the finally block unreferences
			// the handle only when wrapping throws.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	protected NRemoteBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final EnumSet<NBiometricOperation> getOperations() {
		IntByReference rValue = new IntByReference();
		NResult.check(NRemoteBiometricConnectionGetOperations(getHandle(), rValue));
		// The int from the native getter is turned into an EnumSet by NBiometricOperation.getSet;
		// setOperations goes the other way with NTypes.getValue.
		return NBiometricOperation.getSet(rValue.getValue());
	}

	public final void setOperations(EnumSet<NBiometricOperation> value) {
		// A null set is rejected before any native call is made, so the stored operations are left
		// unchanged.
		if (value == null) {
			throw new NullPointerException();
		}
		NResult.check(NRemoteBiometricConnectionSetOperations(getHandle(), NTypes.getValue(value)));
	}
}
