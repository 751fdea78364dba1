/*
 * Maps a cluster address (host, port and admin port) onto a native structure. Setting an object
 * fills this memory through the native create call. Reading an object decodes the fields at fixed
 * offsets. Disposing releases the native content through the native dispose call.
 */
package com.pelnenor.biometrics.client.jna;

import com.pelnenor.biometrics.client.NBiometricClient;
import com.pelnenor.biometrics.client.NClusterAddress;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class NClusterAddressData extends NStructure<NClusterAddress> {

	static {
		Native.register(NClusterAddressData.class, NBiometricClient.NATIVE_LIBRARY);
	}

	private static native int NClusterAddressCreateN(HNString hHost, int port, int adminPort, NClusterAddressData pObject);

	private static native int NClusterAddressDispose(Pointer pValue);

	public NClusterAddressData() {
		// Layout is a host string handle followed by two 4-byte ints; on a 64-bit runtime that is
		// 8 + 4 + 4 = 16 bytes.
		super(Native.POINTER_SIZE + 4 + 4);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(NClusterAddressDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected NClusterAddress doGetObject() {
		// Offsets follow the constructor's layout: host handle at 0, port at POINTER_SIZE, admin
		// port four bytes after that.
		return new NClusterAddress(NTypes.toString(new HNString(getPointer(0))), getInt(Native.POINTER_SIZE), getInt(Native.POINTER_SIZE + 4));
	}

	@Override
	protected void doSetObject(NClusterAddress value) {
		NStringWrapper hHost = new NStringWrapper(value.host);
		try {
			NResult.check(NClusterAddressCreateN(hHost.getHandle(), value.port, value.adminPort, this));
		} finally {
			// The temporary host string is released whether or not the native create call
			// succeeds.
			hHost.dispose();
		}
	}

}
