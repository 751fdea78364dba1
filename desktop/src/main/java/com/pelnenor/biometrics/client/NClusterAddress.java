/*
 * Plain mutable value for a cluster address: a host, a port and an admin port held in public
 * fields. The static block registers it with NTypeMap.addStructure, pairing it with
 * NClusterAddressData as its native-side layout. The class does not extend NObject, so
 * nativeTypeOf calls NObject.fromHandle and NObject.unref explicitly.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.client.jna.NClusterAddressData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NClusterAddress {

	static {
		Native.register(NClusterAddress.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NClusterAddressTypeOf(rhValue);
			}
		}, NClusterAddress.class, NClusterAddressData.class);
	}

	private static native int NClusterAddressTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterAddressTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public String host;
	public int port;
	public int adminPort;

	public NClusterAddress() {
		// Defaults to a null host and both ports 0.
		this(null, 0, 0);
	}

	public NClusterAddress(String host, int port, int adminPort) {
		super();
		this.host = host;
		this.port = port;
		this.adminPort = adminPort;
	}
}
