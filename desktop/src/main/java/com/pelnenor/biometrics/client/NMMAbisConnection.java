/*
 * Wraps a native connection object configured by an address, a username and a password, and binds
 * its native functions when the class loads. The static initializer registers the native methods
 * with the client library. It also records in NTypeMap how to look up this native type and how to
 * wrap an existing handle. Public construction goes through create, which builds the native object
 * from three temporary native strings. Each getter and setter then forwards to the native object
 * through getHandle, converting between Java strings and native string handles around the call.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class NMMAbisConnection extends NRemoteBiometricConnection {

	static {
		// Binds every static native method declared in this class to the library named by
		// NBiometricClient.NATIVE_LIBRARY; the native calls below rely on this having run.
		Native.register(NMMAbisConnection.class, NBiometricClient.NATIVE_LIBRARY);
		// Registers a type lookup and a factory; handles of this native type met elsewhere are
		// wrapped with claimHandle false, unlike the public constructor, which passes true for a
		// handle it has just created.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMMAbisConnectionTypeOf(rhValue);
			}
		}, NMMAbisConnection.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMMAbisConnection(handle, false);
			}
		});
	}

	private static native int NMMAbisConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NMMAbisConnectionCreateN(HNString address, HNString username, HNString password, HNObjectByReference rhValue);

	private static native int NMMAbisConnectionGetAddress(HNObject handle, HNStringByReference rhValue);

	private static native int NMMAbisConnectionSetAddressN(HNObject handle, HNString value);

	private static native int NMMAbisConnectionGetUsername(HNObject handle, HNStringByReference rhValue);

	private static native int NMMAbisConnectionSetUsernameN(HNObject handle, HNString value);

	private static native int NMMAbisConnectionGetPassword(HNObject handle, HNStringByReference rhValue);

	private static native int NMMAbisConnectionSetPasswordN(HNObject handle, HNString value);

	/**
	 * The three string wrappers are disposed in finally whether the native call succeeds or its
	 * status is rejected by NResult.check, and the out handle is read only after the check.
	 */
	private static HNObject create(String address, String username, String password) {
		NStringWrapper hAddress = new NStringWrapper(address);
		NStringWrapper hUsername = new NStringWrapper(username);
		NStringWrapper hPassword = new NStringWrapper(password);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NMMAbisConnectionCreateN(hAddress.getHandle(), hUsername.getHandle(), hPassword.getHandle(), rhValue));
			return rhValue.getValue();
		} finally {
			hAddress.dispose();
			hUsername.dispose();
			hPassword.dispose();
		}
	}

	/**
	 * @return Returns the actual native(unmanaged) type object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMMAbisConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success hValue is set to null so the finally block passes null to unref instead
			// of the handle now held by the returned NType; if fromHandle throws, the handle is
			// passed to unref.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NMMAbisConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs the connection with the provided settings.
	 *
	 * @param address    Address to connect to.
	 * @param username   Username to use when connecting
	 * @param password   Password to use when connecting
	 */
	public NMMAbisConnection(String address, String username, String password) {
		this(create(address, username, password), true);
	}

	public String getAddress() {
		HNStringByReference rhValue = new HNStringByReference();
		// The string handle from the native getter is converted to a Java String and then freed in
		// finally, so it is released even if the conversion throws; the username and password
		// getters follow the same pattern.
		NResult.check(NMMAbisConnectionGetAddress(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setAddress(String value) {
		// The value exists as a native string only for the duration of the native call and is
		// disposed afterwards; the username and password setters work the same way.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NMMAbisConnectionSetAddressN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getUsername() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMMAbisConnectionGetUsername(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setUsername(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NMMAbisConnectionSetUsernameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getPassword() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMMAbisConnectionGetPassword(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setPassword(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NMMAbisConnectionSetPasswordN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

}
