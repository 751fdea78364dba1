/*
 * Wraps a native connection to a cluster, with a host, port, admin port, retry count and an
 * editable list of addresses. Three constructors pick a native create function: empty, from an
 * NClusterAddress, or from host and ports. Each one claims the handle it receives. Values crossing
 * to native code are marshalled through temporary objects (NClusterAddressData, NStringWrapper),
 * and these are disposed in finally blocks whether or not the call succeeds. Native methods are
 * bound in the static block, which runs before any of them can be called.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.client.jna.NClusterAddressData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NClusterBiometricConnection extends NRemoteBiometricConnection {

	/**
	 * Mutable collection of NClusterAddress values, each copied through an NClusterAddressData
	 * struct on every native get, set, add or insert. It supports capacity control, remove-at and
	 * clear. It offers no range removal and no change notifications.
	 */
	public static final class AddressCollection
		extends NStructureCollection<NClusterAddress, NClusterAddressData> {

		AddressCollection(NClusterBiometricConnection owner) {
			super(NClusterAddress.class, NClusterAddressData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionGetAddress(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
				NStructureArray<NClusterAddress, NClusterAddressData> values,
				int valuesLength) {
			// Bulk reads into a caller-supplied array are not available. supportsGetAllOut reports
			// true, and getAllOutNative fills the array pointer and count instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NClusterBiometricConnectionGetAddresses(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionSetAddress(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NClusterAddressData value) {
			// Appending without reporting the new index is not available. supportsAddWithOutIndex
			// reports true, and addWithOutIndexNative writes the new position into rIndex.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NClusterAddressData value, IntByReference rIndex) {
			return NClusterBiometricConnectionAddAddress(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, NClusterAddressData value) {
			// The indexed overload of addNative inserts at the given position, shifting later
			// addresses.
			return NClusterBiometricConnectionInsertAddress(handle, index, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// Unlike the voice objects collection, no transform from the owner to this collection
			// is supplied.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NClusterBiometricConnectionGetAddressCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NClusterBiometricConnectionGetAddressCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NClusterBiometricConnectionSetAddressCapacity(handle, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NClusterBiometricConnectionRemoveAddressAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Only single removal through removeNative and clearing are backed by native calls.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NClusterBiometricConnectionClearAddresses(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Collection-change callbacks are not supported for addresses, in either direction.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		Native.register(NClusterBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NClusterBiometricConnectionTypeOf(rhValue);
			}
		}, NClusterBiometricConnection.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NClusterBiometricConnection(handle, false);
			}
		}, NClusterAddress.class);
	}

	private static native int NClusterBiometricConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreateWithAddress(NClusterAddressData address, HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreateWithHostN(HNString hHost, int port, int adminPort, HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionGetAddressCount(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionGetAddress(HNObject handle, int index, NClusterAddressData value);

	private static native int NClusterBiometricConnectionGetAddresses(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NClusterBiometricConnectionGetAddressCapacity(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetAddressCapacity(HNObject handle, int value);

	private static native int NClusterBiometricConnectionSetAddress(HNObject handle, int index, NClusterAddressData value);

	private static native int NClusterBiometricConnectionAddAddress(HNObject handle, NClusterAddressData value, IntByReference rIndex);

	private static native int NClusterBiometricConnectionInsertAddress(HNObject handle, int index, NClusterAddressData value);

	private static native int NClusterBiometricConnectionRemoveAddressAt(HNObject handle, int index);

	private static native int NClusterBiometricConnectionClearAddresses(HNObject handle);

	private static native int NClusterBiometricConnectionGetHost(HNObject handle, HNStringByReference rhValue);

	private static native int NClusterBiometricConnectionSetHostN(HNObject handle, HNString hValue);

	private static native int NClusterBiometricConnectionGetPort(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetPort(HNObject handle, int value);

	private static native int NClusterBiometricConnectionGetAdminPort(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetAdminPort(HNObject handle, int value);

	private static native int NClusterBiometricConnectionGetRetryCount(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetRetryCount(HNObject handle, int value);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(NClusterAddress address) {
		// Checked here so a null address fails with a NullPointerException named "address" before
		// any native struct is allocated.
		if (address == null) {
			throw new NullPointerException("address");
		}
		NClusterAddressData addressData = new NClusterAddressData();
		try {
			// Copies the host and ports from the Java object into the native struct passed to the
			// create call.
			addressData.setObject(address);
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NClusterBiometricConnectionCreateWithAddress(addressData, rhValue));
			return rhValue.getValue();
		} finally {
			// The struct is disposed after the call in both outcomes. Its contents are no longer
			// needed once the native call returns.
			addressData.dispose();
		}
	}

	private static HNObject create(String host, int port, int adminPort) {
		// The Java host string is wrapped in a native string handle for the call and disposed in
		// finally. A null host is passed to the wrapper unchanged.
		NStringWrapper hHost = new NStringWrapper(host);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NClusterBiometricConnectionCreateWithHostN(hHost.getHandle(), port, adminPort, rhValue));
			HNObject hValue = rhValue.getValue();
			// The raw handle is returned unwrapped. The calling constructor wraps it with
			// claimHandle true.
			return hValue;
		} finally {
			hHost.dispose();
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private final AddressCollection addresses = new AddressCollection(this);

	private NClusterBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NClusterBiometricConnection() {
		this(create(), true);
	}

	public NClusterBiometricConnection(NClusterAddress address) {
		this(create(address), true);
	}

	public NClusterBiometricConnection(String host, int port, int adminPort) {
		this(create(host, port, adminPort), true);
	}

	public String getHost() {
		HNStringByReference rhValue = new HNStringByReference();
		// The native call returns a string handle owned by the caller. It is converted to a Java
		// String and then freed in finally, even if the conversion throws.
		NResult.check(NClusterBiometricConnectionGetHost(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setHost(String value) {
		// The temporary native string lives only for the duration of the set call.
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(NClusterBiometricConnectionSetHostN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public int getPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetPort(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPort(int value) {
		NResult.check(NClusterBiometricConnectionSetPort(getHandle(), value));
	}

	public int getAdminPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetAdminPort(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setAdminPort(int value) {
		NResult.check(NClusterBiometricConnectionSetAdminPort(getHandle(), value));
	}

	public int getRetryCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetRetryCount(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setRetryCount(int value) {
		// The value is passed to the native side without any range check on the Java side.
		NResult.check(NClusterBiometricConnectionSetRetryCount(getHandle(), value));
	}

	/**
	 * Returns the single collection made at construction. Edits through it change the native
	 * address list directly.
	 */
	public AddressCollection getAddresses() {
		return addresses;
	}

}
