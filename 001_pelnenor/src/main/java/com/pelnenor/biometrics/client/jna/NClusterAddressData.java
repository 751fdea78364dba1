/*
 * Bridges a cluster address (host, port, admin port) to a native structure. doSetObject fills the
 * memory through the native create call, doGetObject reads the host string handle and both ports
 * back by offset, and doDisposeContent releases the content through the native dispose call.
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

	private static native int NClusterAddressCreateN(HNString host, int port, int adminPort, NClusterAddressData pointer);

	private static native int NClusterAddressDispose(Pointer pValue);

	static {
		Native.register(NClusterAddressData.class, NBiometricClient.NATIVE_LIBRARY);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(NClusterAddressDispose(pValue));
	}

	public NClusterAddressData() {
		// The layout is a pointer-sized host string handle followed by two 4-byte ints, port then
		// admin port; with 8-byte pointers that is 8 + 4 + 4 = 16 bytes.
		super(Pointer.SIZE + 4 + 4);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected NClusterAddress doGetObject() {
		return new NClusterAddress(NTypes.toString(new HNString(getPointer(0))), getInt(Pointer.SIZE), getInt(Pointer.SIZE + 4));
	}

	@Override
	protected void doSetObject(NClusterAddress value) {
		NStringWrapper hHost = new NStringWrapper(value.host);
		try {
			NResult.check(NClusterAddressCreateN(hHost.getHandle(), value.port, value.adminPort, this));
		} finally {
			// The temporary host string is released in finally, so a failing NResult.check does
			// not leave it allocated.
			hHost.dispose();
		}
	}

}
