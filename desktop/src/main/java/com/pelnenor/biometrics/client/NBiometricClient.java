package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiographicDataSchema;
import com.pelnenor.biometrics.NBiometric;
import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.devices.NCamera;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NDevices;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.devices.NIrisScanner;
import com.pelnenor.devices.NMicrophone;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.concurrent.NAsyncOperation;
import com.pelnenor.util.concurrent.NCompletionHandler;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Represents NBiometricClient engine.
 */
public final class NBiometricClient extends NBiometricEngine {

	public static final NativeLibrary NATIVE_LIBRARY;
	/**
	 * Same name as the literal given to NativeLibrary.getInstance below, so keep the two in step.
	 */
	public static final String DLL_NAME = "NBiometricClient";

	static {
		try {
			// Ensures the devices library is loaded first
			NDevices.NATIVE_LIBRARY.getClass();
			NATIVE_LIBRARY = NativeLibrary.getInstance("NBiometricClient", NTypes.API_OPTIONS);
			// Direct-maps every private static native method in this class to the library export
			// with the same name. Each method name must therefore match an exported function
			// exactly, and a mismatch surfaces as a link error.
			Native.register(NBiometricClient.class, NBiometricClient.NATIVE_LIBRARY);
			// Registers how to recognise this native type and how to wrap a handle of it, so
			// generic fromHandle calls can produce an NBiometricClient. That factory passes false
			// for claimHandle, unlike the public constructor.
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NBiometricClientTypeOf(rhValue);
				}
			}, NBiometricClient.class, new NObject.FromHandle() {
				@Override
				public NObject fromHandle(HNObject handle) {
					return new NBiometricClient(handle, false);
				}
			}, NBiometricConnection.class, NDeviceManager.class);
		} catch (Throwable e) {
			// Wrapping in ExceptionInInitializerError marks the class as failed. Later uses in the
			// same JVM throw NoClassDefFoundError instead of retrying the load.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Every native call returns an int result code, and callers pass it to NResult.check before
	 * reading any out-parameter.
	 */
	private static native int NBiometricClientModuleOf(HNObjectByReference rhValue);
	private static native int NBiometricClientTypeOf(HNObjectByReference rhValue);
	private static native int NBiometricClientCreate(HNObjectByReference rhValue);

	private static native int NBiometricClientGetRemoteConnectionCount(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientGetRemoteConnection(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NBiometricClientGetRemoteConnections(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NBiometricClientGetRemoteConnectionCapacity(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientSetRemoteConnectionCapacity(HNObject handle, int value);
	private static native int NBiometricClientSetRemoteConnection(HNObject handle, int index, HNObject hValue);
	private static native int NBiometricClientAddRemoteConnection(HNObject handle, HNObject hValue, IntByReference rIndex);
	private static native int NBiometricClientAddRemoteConnectionToClusterN(HNObject handle, HNString hHost, int port, int adminPort, HNObjectByReference rhValue);
	private static native int NBiometricClientInsertRemoteConnection(HNObject handle, int index, HNObject hValue);
	private static native int NBiometricClientRemoveRemoteConnectionAt(HNObject handle, int index);
	private static native int NBiometricClientClearRemoteConnections(HNObject handle);

	private static native int NBiometricClientGetBiometricTypes(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientSetBiometricTypes(HNObject handle, int value);
	private static native int NBiometricClientGetUseDeviceManager(HNObject handle, BooleanByReference rValue);
	private static native int NBiometricClientSetUseDeviceManager(HNObject handle, boolean value);
	private static native int NBiometricClientGetLocalOperations(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientSetLocalOperations(HNObject handle, int value);
	private static native int NBiometricClientGetDatabaseConnection(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetDatabaseConnection(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetDeviceManager(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientGetFaceCaptureDevice(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetFaceCaptureDevice(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetFingerScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetFingerScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetIrisScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetIrisScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetPalmScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetPalmScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetVoiceCaptureDevice(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetVoiceCaptureDevice(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetCurrentBiometric(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientGetCurrentSubject(HNObject handle, HNObjectByReference rhValue);

	private static native int NBiometricClientSetDatabaseConnectionToSQLiteN(HNObject handle, HNString hFileName, HNObjectByReference rhValue);
	private static native int NBiometricClientSetDatabaseConnectionToOdbcN(HNObject handle, HNString hConnectionString, HNString hTableName, HNObjectByReference rhValue);
	private static native int NBiometricClientCaptureBiometric(HNObject handle, HNObject hBiometric, IntByReference rResult);
	private static native int NBiometricClientCaptureBiometricAsync(HNObject handle, HNObject hBiometric, HNObjectByReference rhValue);
	private static native int NBiometricClientCapture(HNObject handle, HNObject hSubject, IntByReference rResult);
	private static native int NBiometricClientCaptureAsync(HNObject handle, HNObject hSubject, HNObjectByReference rhValue);
	private static native int NBiometricClientCancel(HNObject handle);

	private static native int NBiometricClientForceStart(HNObject handle);
	private static native int NBiometricClientForce(HNObject handle);
	private static native int NBiometricClientRepeat(HNObject handle);
	private static native int NBiometricClientSkip(HNObject handle);
	private static native int NBiometricClientAddCurrentBiometricCompleted(HNObject handle, HNCallback hCallback);
	private static native int NBiometricClientRemoveCurrentBiometricCompleted(HNObject handle, HNCallback hCallback);
	private static native int NBiometricClientAddCurrentSubjectCompleted(HNObject handle, HNCallback hCallback);
	private static native int NBiometricClientRemoveCurrentSubjectCompleted(HNObject handle, HNCallback hCallback);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result is checked before the handle is read, so a failed create throws instead of
		// returning an empty handle.
		NResult.check(NBiometricClientCreate(rhValue));
		return rhValue.getValue();
	}

	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// fromHandle takes over the handle, and clearing hValue keeps the finally block from
			// releasing it. If fromHandle throws, hValue is still set, so the handle is released
			// rather than leaked.
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same ownership hand-off as nativeModuleOf: the handle is released in finally only
			// when wrapping fails.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Live view over the client's native remote-connection list. Every operation goes through a
	 * native call, so no elements are held on the Java side and native changes show on the next
	 * read. Range removal, removal by value, bulk reads into a caller array and change
	 * notifications throw UnsupportedOperationException.
	 */
	public static final class RemoteConnectionCollection extends NObjectCollection<NRemoteBiometricConnection> {

		RemoteConnectionCollection(NBiometricClient owner) {
			super(NRemoteBiometricConnection.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NBiometricClientClearRemoteConnections(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NBiometricClientGetRemoteConnection(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NBiometricClientGetRemoteConnectionCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NBiometricClientSetRemoteConnectionCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NBiometricClientGetRemoteConnectionCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NBiometricClientRemoveRemoteConnectionAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NRemoteBiometricConnection> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NBiometricClientGetRemoteConnections(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NBiometricClientSetRemoteConnection(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NBiometricClientAddRemoteConnection(handle, hValue, rIndex);
		}

		/**
		 * The indexed add maps to the native insert; appending without an index goes through
		 * addWithOutIndexNative.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NBiometricClientInsertRemoteConnection(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Bulk reads are served by getAllOutNative, which fetches all connections in one
			// native call; getAllNative is not supported.
			return true;
		}

		/**
		 * Creates and appends a cluster connection in one native call and returns it; port and
		 * adminPort are passed through unchanged.
		 */
		public NClusterBiometricConnection addToCluster(String host, int port, int adminPort) {
			NStringWrapper hHost = new NStringWrapper(host);
			try {
				HNObjectByReference rhValue = new HNObjectByReference();
				// The native string must stay alive for this call, so it is disposed only in the
				// outer finally, after both success and failure.
				NResult.check(NBiometricClientAddRemoteConnectionToClusterN(owner.getHandle(), hHost.getHandle(), port, adminPort, rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NClusterBiometricConnection value = NObject.fromHandle(hValue, true, true, NClusterBiometricConnection.class);
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				hHost.dispose();
			}
		}
	}

	private final RemoteConnectionCollection remoteConnections;

	/** @hide */
	private NBiometricClient(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		// Created after super so the collection's owner already has its handle. This one instance
		// serves the client for its whole lifetime.
		remoteConnections = new RemoteConnectionCollection(this);
	}

	/**
	 * Creates new NBiometricClient instance.
	 */
	public NBiometricClient() {
		// If the native create fails, create() throws before the object exists. Passing true for
		// claimHandle differs from wrappers built by the type map, which pass false.
		this(create(), true);
	}

	/**
	 * Gets {@link NBiometricType}s to create when connecting to remote servers.
	 * @return {@link NBiometricType}s to create when connecting to remote servers.
	 */
	public EnumSet<NBiometricType> getBiometricTypes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricClientGetBiometricTypes(getHandle(), rValue));
		// The native int value is decoded back into a set, so the returned set is a new object,
		// not a live view.
		return NBiometricType.getSet(rValue.getValue());
	}

	/**
	 * Sets value indicating biometric types to create when connecting to remote servers.
	 *
	 * @param value biometric types.
	 */
	public void setBiometricTypes(EnumSet<NBiometricType> value) {
		// Null is rejected here rather than passed to native code. The set is converted to the
		// native int value by NTypes.getValue.
		if (value == null) throw new NullPointerException();
		NResult.check(NBiometricClientSetBiometricTypes(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Gets value indicating whether {@link NDeviceManager} should be used.
	 * @return Value indicating whether {@link NDeviceManager} should be used.
	 */
	public boolean isUseDeviceManager() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NBiometricClientGetUseDeviceManager(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets value indicating whether {@link NDeviceManager} should be used.
	 * @param value value indicating whether {@link NDeviceManager} should be used.
	 */
	public void setUseDeviceManager(boolean value) {
		NResult.check(NBiometricClientSetUseDeviceManager(getHandle(), value));
	}

	/**
	 * Gets {@link NBiometricOperation}s that can be executed locally.
	 * @return {@link NBiometricOperation}s that can be executed locally.
	 */
	public EnumSet<NBiometricOperation> getLocalOperations() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricClientGetLocalOperations(getHandle(), rValue));
		return NBiometricOperation.getSet(rValue.getValue());
	}

	/**
	 * Sets {@link NBiometricOperation}s that can be executed locally.
	 * @param value {@link NBiometricOperation}s that can be executed locally.
	 */
	public void setLocalOperations(EnumSet<NBiometricOperation> value) {
		// Null is rejected before the native call, as in setBiometricTypes.
		if (value == null) throw new NullPointerException();
		NResult.check(NBiometricClientSetLocalOperations(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Gets NBiometricClient {@link NDatabaseBiometricConnection}.
	 * @return NBiometricClient {@link NDatabaseBiometricConnection}.
	 */
	public NDatabaseBiometricConnection getDatabaseConnection() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetDatabaseConnection(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same ownership hand-off as in nativeModuleOf; the same applies to the other
			// handle-returning getters below.
			NDatabaseBiometricConnection value = fromHandle(hValue, true, true, NDatabaseBiometricConnection.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets NBiometricClient {@link NDatabaseBiometricConnection}.
	 * @param value NBiometricClient {@link NDatabaseBiometricConnection}.
	 */
	public void setDatabaseConnection(NDatabaseBiometricConnection value) {
		NResult.check(NBiometricClientSetDatabaseConnection(getHandle(), toHandle(value)));
	}

	/**
	 * Gets {@link NDeviceManager} used for device initialization.
	 * @return {@link NDeviceManager} used for device initialization.
	 */
	public NDeviceManager getDeviceManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetDeviceManager(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NDeviceManager value = fromHandle(hValue, true, true, NDeviceManager.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets {@link NCamera} to use when capturing face.
	 * @return {@link NCamera} to use when capturing face.
	 */
	public NCamera getFaceCaptureDevice() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetFaceCaptureDevice(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCamera value = fromHandle(hValue, true, true, NCamera.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets {@link NCamera} to use when capturing face.
	 * @param value {@link NCamera} to use when capturing face.
	 */
	public void setFaceCaptureDevice(NCamera value) {
		NResult.check(NBiometricClientSetFaceCaptureDevice(getHandle(), toHandle(value)));
	}

	/**
	 * Gets {@link NFScanner} to use when capturing fingerprints.
	 * @return {@link NFScanner} to use when capturing fingerprints.
	 */
	public NFScanner getFingerScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetFingerScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFScanner value = fromHandle(hValue, true, true, NFScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets {@link NFScanner} to use when capturing fingerprints.
	 * @param value {@link NFScanner} to use when capturing fingerprints.
	 */
	public void setFingerScanner(NFScanner value) {
		NResult.check(NBiometricClientSetFingerScanner(getHandle(), toHandle(value)));
	}

	/**
	 * Gets {@link NIrisScanner} to use when capturing iris.
	 * @return {@link NIrisScanner} to use when capturing iris.
	 */
	public NIrisScanner getIrisScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetIrisScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NIrisScanner value = fromHandle(hValue, true, true, NIrisScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets {@link NIrisScanner} to use when capturing iris.
	 * @param value {@link NIrisScanner} to use when capturing iris.
	 */
	public void setIrisScanner(NIrisScanner value) {
		NResult.check(NBiometricClientSetIrisScanner(getHandle(), toHandle(value)));
	}

	/**
	 * Gets {@link NFScanner} to use when capturing palms.
	 * @return {@link NFScanner} to use when capturing palms.
	 */
	public NFScanner getPalmScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Palm capture has its own native slot but reuses the NFScanner type, so the type system
		// does not tell palm and finger scanners apart.
		NResult.check(NBiometricClientGetPalmScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFScanner value = fromHandle(hValue, true, true, NFScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets {@link NFScanner} to use when capturing palms.
	 * @param value {@link NFScanner} to use when capturing palms.
	 */
	public void setPalmScanner(NFScanner value) {
		NResult.check(NBiometricClientSetPalmScanner(getHandle(), toHandle(value)));
	}


	/**
	 * Gets {@link NMicrophone} to use when capturing voice.
	 * @return {@link NMicrophone} to use when capturing voice.
	 */
	public NMicrophone getVoiceCaptureDevice() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetVoiceCaptureDevice(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMicrophone value = fromHandle(hValue, true, true, NMicrophone.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets {@link NMicrophone} to use when capturing voice.
	 * @param value {@link NMicrophone} to use when capturing voice.
	 */
	public void setVoiceCaptureDevice(NMicrophone value) {
		NResult.check(NBiometricClientSetVoiceCaptureDevice(getHandle(), toHandle(value)));
	}

	/**
	 * Get current subject for which currently active biometric is being captured.
	 * @return Current subject.
	 */
	public NSubject getCurrentSubject() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetCurrentSubject(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSubject value = fromHandle(hValue, true, true, NSubject.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets current biometric for which biometric is being captured.
	 * @return Current biometric for which biometric is being captured.
	 */
	public NBiometric getCurrentBiometric() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetCurrentBiometric(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBiometric value = fromHandle(hValue, true, true, NBiometric.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets timeout value in milliseconds to wait for current biometric to be completed.
	 *
	 * @return Timeout in milliseconds to wait for current biometric to be completed.
	 */
	public int getCurrentBiometricCompletedTimeout() {
		// The property is looked up by name at run time, so the string must match the native
		// property name exactly. A typo is not caught by the compiler.
		return getProperty("CurrentBiometricCompletedTimeout", Integer.class);
	}

	/**
	 * Sets timeout value in milliseconds to wait for current biometric to be completed.
	 *
	 * @param value Timeout in milliseconds to wait for current biometric to be completed.
	 */
	public void setCurrentBiometricCompletedTimeout(int value) {
		setProperty("CurrentBiometricCompletedTimeout", value);
	}

	/**
	 * Gets the custom biographic data schema for biometric connectors.
	 * @return The custom biographic data schema for biometric connectors.
	 */
	public NBiographicDataSchema getCustomDataSchema() {
		return getProperty("CustomDataSchema", NBiographicDataSchema.class);
	}

	/**
	 * Sets the custom biographic data schema for biometric connectors.
	 * @param value The custom biographic data schema for biometric connectors.
	 */
	public void setCustomDataSchema(NBiographicDataSchema value) {
		setProperty("CustomDataSchema", value);
	}

	/**
	 * Gets current remote connections.
	 * @return Current remote connections.
	 */
	public RemoteConnectionCollection getRemoteConnections() {
		// Always returns the same collection instance created in the constructor.
		return remoteConnections;
	}

	/**
	 * Sets whether checking for duplicates is performed for fingers when capturing.
	 *
	 * @param value Value indicating if checking for duplicates should be performed when capturing finger.
	 */
	public void setFingersCheckForDuplicatesWhenCapturing(boolean value) {
		// The dotted name addresses a nested property; it must match the name used by the getter
		// below.
		setProperty("Fingers.CheckForDuplicatesWhenCapturing", value);
	}

	/**
	 * Gets value indicating if checking for duplicates should be performed when capturing finger.
	 * @return Value indicating if checking for duplicates should be performed when capturing finger.
	 */
	public boolean isFingersCheckForDuplicatesWhenCapturing() {
		return getProperty("Fingers.CheckForDuplicatesWhenCapturing", Boolean.class);
	}

	/**
	 * Called to set SQLite database as biometric connection for local subject operations.
	 * @param fileName Name of the database file.
	 * @return NSQLiteBiometricConnection
	 */
	public NSQLiteBiometricConnection setDatabaseConnectionToSQLite(String fileName) {
		// The file name wrapper is disposed in finally whether or not the connection was created.
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NBiometricClientSetDatabaseConnectionToSQLiteN(getHandle(), hFileName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NSQLiteBiometricConnection value = fromHandle(hValue, true, true, NSQLiteBiometricConnection.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Called to set ODBC database as biometric connection for local subject operations.
	 * @param connectionString Connection string for data source.
	 * @param tableName Name of table containing subject data.
	 * @return NOdbcBiometricConnection
	 */
	public NOdbcBiometricConnection setDatabaseConnectionToOdbc(String connectionString, String tableName) {
		// Nested try blocks ensure each string wrapper is disposed even if creating the second one
		// or the native call throws. They are released in reverse order of creation.
		NStringWrapper hConnectionString = new NStringWrapper(connectionString);
		try {
			NStringWrapper hTableName = new NStringWrapper(tableName);
			try {
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NBiometricClientSetDatabaseConnectionToOdbcN(getHandle(), hConnectionString.getHandle(), hTableName.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NOdbcBiometricConnection value = fromHandle(hValue, true, true, NOdbcBiometricConnection.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hTableName.dispose();
			}
		} finally {
			hConnectionString.dispose();
		}
	}

	/**
	 * Starts captures specified biometric on current device. Task is blocked until capture is
	 * finished. You can use {@link #capture(NBiometric, Object, CompletionHandler)}  instead.
	 *
	 * @param biometric Biometric object to capture
	 * @return {@link NBiometricStatus} code of capturing process.
	 */
	public NBiometricStatus capture(NBiometric biometric) {
		// Checked up front so the exception names the parameter instead of arising inside
		// getHandle() without a message.
		if (biometric == null) throw new NullPointerException("biometric");
		IntByReference rResult = new IntByReference();
		// Blocks the calling thread until the native capture finishes.
		NResult.check(NBiometricClientCaptureBiometric(getHandle(), biometric.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Starts captures specified biometric on current device. Method returns immediately, you can
	 * get result via {@link NAsyncOperation}.
	 *
	 * @param biometric Biometric object to capture.
	 * @return The {@link NAsyncOperation}.
	 */
	public NAsyncOperation<NBiometricStatus> captureAsync(NBiometric biometric) {
		if (biometric == null) throw new NullPointerException("biometric");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureBiometricAsync(getHandle(), biometric.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned operation takes over the handle; unref in finally runs only if wrapping
			// throws.
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Starts captures specified biometric on current device. Method returns immediately, you can
	 * pass callback to get result.
	 *
	 * @param biometric Biometric object to capture.
	 * @param attachment The object to be attached to the call.
	 * @param handler The handler for consuming call result.
	 */
	public final <A> void capture(NBiometric biometric, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (biometric == null) throw new NullPointerException("biometric");
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same native call as captureAsync(NBiometric); only the way the result is delivered
		// differs.
		NResult.check(NBiometricClientCaptureBiometricAsync(getHandle(), biometric.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The registered handler takes over the operation handle and receives the status
			// later, so nothing is returned to the caller. If register throws, hValue is still set
			// and the finally block releases the handle.
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Starts captures specified subject on current device. Task is blocked until capture is
	 * finished. You can use {@link #capture(NSubject, Object, CompletionHandler)} instead.
	 *
	 * @param subject {@link NSubject} object to capture.
	 * @return {@link NBiometricStatus} code of capturing process.
	 */
	public NBiometricStatus capture(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		// Blocks the calling thread until capture of the whole subject finishes.
		NResult.check(NBiometricClientCapture(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Starts captures specified subject on current device. Method returns immediately, you can
	 * get result via {@link NAsyncOperation}.
	 *
	 * @param subject {@link NSubject} object to capture.
	 * @return The {@link NAsyncOperation}.
	 */
	public NAsyncOperation<NBiometricStatus> captureAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Starts captures specified subject on current device. Method returns immediately, you can
	 * pass callback to get result.
	 *
	 * @param subject {@link NSubject} object to capture.
	 * @param attachment The object to be attached to the call.
	 * @param handler The handler for consuming call result.
	 */
	public final <A> void capture(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same native call as captureAsync(NSubject); the result goes to the handler instead of a
		// returned operation.
		NResult.check(NBiometricClientCaptureAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Cancels currently active capturing process.
	 */
	public void cancel() {
		NResult.check(NBiometricClientCancel(getHandle()));
	}

	/**
	 * Forces start of currently active capturing task.
	 */
	public void forceStart() {
		NResult.check(NBiometricClientForceStart(getHandle()));
	}

	/**
	 * Forces currently active capturing task to finish.
	 */
	public void force() {
		NResult.check(NBiometricClientForce(getHandle()));
	}

	/**
	 * Repeats capturing process.
	 */
	public void repeat() {
		NResult.check(NBiometricClientRepeat(getHandle()));
	}

	/**
	 * Skips current capturing biometric and continues with next available.
	 */
	public void skip() {
		NResult.check(NBiometricClientSkip(getHandle()));
	}

	/**
	 * Adds a listener fired when active capturing biometric is completed.
	 *
	 * @param listener The listener to add.
	 */
	public void addCurrentBiometricCompletedListener(ChangeListener listener) {
		// A fresh callback handle is built on every call and freed in finally whether or not
		// registration succeeded.
		HNCallback hCurrentBiometricCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientAddCurrentBiometricCompleted(getHandle(), hCurrentBiometricCompletedCallback));
		} finally {
			NTypes.free(hCurrentBiometricCompletedCallback);
		}
	}

	/**
	 * Removes listener added by {@link #addCurrentBiometricCompletedListener(ChangeListener)}.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeCurrentBiometricCompletedListener(ChangeListener listener) {
		// Built from the same stateChangedCallback, this and listener as in the add method, so
		// pass the listener instance that was added.
		HNCallback hCurrentBiometricCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientRemoveCurrentBiometricCompleted(getHandle(), hCurrentBiometricCompletedCallback));
		} finally {
			NTypes.free(hCurrentBiometricCompletedCallback);
		}
	}


	/**
	 * Adds a listener fired when active capturing {@link NSubject} is completed.
	 *
	 * @param listener The listener to add.
	 */
	public void addCurrentSubjectCompletedListener(ChangeListener listener) {
		// Uses the same stateChangedCallback as the biometric-completed listener; only the native
		// event it is attached to differs.
		HNCallback hCurrentSubjectCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientAddCurrentSubjectCompleted(getHandle(), hCurrentSubjectCompletedCallback));
		} finally {
			NTypes.free(hCurrentSubjectCompletedCallback);
		}
	}

	/**
	 * Removes listener added by {@link #addCurrentSubjectCompletedListener(ChangeListener)}.
	 *
	 * @param listener listener to remove.
	 */
	public void removeCurrentSubjectCompletedListener(ChangeListener listener) {
		// Mirrors the add method's arguments; pass the listener instance that was added.
		HNCallback hCurrentSubjectCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientRemoveCurrentSubjectCompleted(getHandle(), hCurrentSubjectCompletedCallback));
		} finally {
			NTypes.free(hCurrentSubjectCompletedCallback);
		}
	}
}
