/*
 * Wraps a native device manager through JNA direct-mapped functions. Each Java method passes the
 * object's handle to a native call, checks the status with NResult.check and turns any returned
 * handle into a Java wrapper. Loading the class binds the natives, records a factory so handles of
 * this native type become NDeviceManager objects, and adds plugin modules found among
 * NDMModuleV1Impl subtypes to the shared plugin manager. Devices are read through a per-instance
 * DeviceCollection that routes size, index, bulk and change-notification calls to native
 * functions. Listener methods tie static callbacks, this manager and the listener to five native
 * event hooks.
 */
package com.pelnenor.devices;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.EventObject;

public final class NDeviceManager extends NObject {

	/**
	 * Read-only device view whose overrides each forward to a native function, using the owning
	 * manager's handle, instead of holding Java-side elements.
	 */
	public static final class DeviceCollection extends NObjectReadOnlyCollection<NDevice> {

		protected DeviceCollection(NDeviceManager owner) {
			super(NDevice.class, owner);
		}

		/**
		 * Pairs with getAllOutNative, the only bulk read here backed by a native call.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		/**
		 * Given the manager object, returns its device collection; the cast assumes the target is
		 * an NDeviceManager.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public ObjectToCollection() {
			}
			public Object transform(NObject target) {
				return ((NDeviceManager)target).getDevices();
			}
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NDeviceManagerGetDevice(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDeviceManagerGetDeviceCount(handle, rValue);
		}

		/**
		 * Bulk reads into a caller-supplied array have no native counterpart here, so this form
		 * throws.
		 */
		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NDevice> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NDeviceManagerGetDevices(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDeviceManagerAddDevicesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDeviceManagerRemoveDevicesCollectionChanged(hObject, hCallback);
		}

		/**
		 * Resolves the identifier to a device handle in native code, then finds that handle's
		 * position in the collection. Only the index is returned, so the looked-up reference is
		 * released after the search, and the string wrapper is disposed after that.
		 */
		public int indexOf(String id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hId = new NStringWrapper(id);
			try {
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					return indexOf(hValue);
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				hId.dispose();
			}
		}

		public NDevice get(String id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hId = new NStringWrapper(id);
			try {
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					// The wrapper claims the reference. Nulling hValue means the finally block's
					// unref receives the handle only if fromHandle threw first.
					NDevice value  = NObject.fromHandle(hValue, true, true, NDevice.class);
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			} finally {
				hId.dispose();
			}
		}

		/**
		 * Relies on indexOf returning -1 for a device that is not in the collection.
		 */
		public boolean contains(String id) {
			return indexOf(id) != -1;
		}
	}

	@Deprecated
	private interface NDeviceManagerDeviceCallback extends NCallback {
		int invoke(HNObject hDeviceManager, HNObject hDevice, Pointer pParam);
	}

	/**
	 * Called from native code when a device is added. The parameter pointer resolves to the
	 * CallbackParam holding the listener and target stored at registration. Any Throwable is
	 * turned into a native error code by NResult.setLastError, so no Java exception propagates
	 * into the native caller; 0 reports success.
	 */
	private static final NDeviceManagerDeviceCallback deviceAddedCallback = new NDeviceManagerDeviceCallback() {

		@Override
		public int invoke(HNObject hDeviceManager, HNObject hDevice, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				((NDevicesChangeListener)p.getListener()).deviceAdded(new NDeviceEvent(p.getTarget(hDeviceManager, NDeviceManager.class), device));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * Same flow as deviceAddedCallback, but reports the device to deviceRemoved.
	 */
	private static final NDeviceManagerDeviceCallback deviceRemovedCallback = new NDeviceManagerDeviceCallback() {

		@Override
		public int invoke(HNObject hDeviceManager, HNObject hDevice, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				((NDevicesChangeListener)p.getListener()).deviceRemoved(new NDeviceEvent(p.getTarget(hDeviceManager, NDeviceManager.class), device));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * No device is passed here, so the listener gets a plain EventObject whose source is the
	 * target resolved as an NObject.
	 */
	private static final NObjectCallback devicesRefreshedCallback = new NObjectCallback() {

		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				((NDevicesChangeListener)p.getListener()).devicesRefreshed(new EventObject(p.getTarget(hObject, NObject.class)));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	static {
		// JNA direct mapping binds each native method of this class to the library. It comes first
		// in the static block because the natives cannot be called before they are bound.
		Native.register(NDeviceManager.class, NDevices.NATIVE_LIBRARY);
		// Registers how to query the native type, plus a factory that wraps a handle with
		// claimHandle false, so handles of this type map to NDeviceManager. The three trailing
		// classes are registered along with it.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceManagerTypeOf(rhValue);
			}
		}, NDeviceManager.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDeviceManager(handle, false);
			}
		}, NDevice.class, NPluginManager.class, NBiometricEngine.class);

		// Calls each NDMModuleV1Impl subtype's static moduleOf through reflection, with a null
		// receiver, and adds the returned module to the shared plugin manager. A subtype without
		// moduleOf, or whose call or add throws, is skipped and the loop continues. The outer
		// catch covers a failure of the subtype scan itself.
		try {
			for (Class<? extends NDMModuleV1Impl> cls : NCore.getSubTypesOf(NDMModuleV1Impl.class)) {
				try {
					java.lang.reflect.Method method = cls.getDeclaredMethod("moduleOf");
					getPluginManager().getPlugins().add((NPluginModule)method.invoke(null), null);
				} catch (Exception e) { };
			}
		} catch (Exception e) { };
	}

	private static native int NDeviceManagerDeviceCallbackTypeOf(HNObjectByReference rhValue);
	/**
	 * Returns the native type descriptor of the device callback type, using the same
	 * claim-then-null ownership pattern as nativeTypeOf.
	 */
	public static NType nDeviceManagerDeviceCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerDeviceCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}




	private static native int NDeviceManagerTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	private static native int NDeviceManagerGetPluginManager(HNObjectByReference rhValue);
	private static native int NDeviceManagerIsConnectToDeviceSupported(HNObject handle, BooleanByReference rValue);
	private static native int NDeviceManagerGetConnectToDeviceParameters(HNObject handle, PointerByReference rarhParameters, IntByReference rParameterCount);
	private static native int NDeviceManagerCreateEx(HNObjectByReference rhValue);
	/**
	 * The registered factory passes claimHandle false. The public constructor passes true for a
	 * handle it has just created.
	 */
	private NDeviceManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NDeviceManager() {
		// create() runs before the superclass constructor, so a native creation failure throws
		// from NResult.check before any wrapper exists.
		this(create(), true);
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Static, so the plugin manager can be reached without a manager instance; the static
	 * initializer relies on this.
	 */
	public static NPluginManager getPluginManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetPluginManager(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPluginManager value = fromHandle(hValue, true, true, NPluginManager.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Queried per plugin rather than per manager, so no instance is needed. A null plugin fails
	 * here instead of reaching native code.
	 */
	public static boolean isConnectToDeviceSupported(NPlugin plugin) {
		if (plugin == null) {
			throw new NullPointerException("plugin");
		}
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsConnectToDeviceSupported(plugin.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Native code returns an array pointer and a count. Once NObjectArray wraps them, both locals
	 * are cleared, so unrefArray in finally gets null and 0. If wrapping throws, the original
	 * count of handles is released instead. A count of 3 yields a three-element descriptor array.
	 */
	public static NParameterDescriptor[] getConnectToDeviceParameters(NPlugin plugin) {
		if (plugin == null) {
			throw new NullPointerException("plugin");
		}

		PointerByReference rarhParameters = new PointerByReference();
		IntByReference rParameterCount = new IntByReference();
		NResult.check(NDeviceManagerGetConnectToDeviceParameters(plugin.getHandle(), rarhParameters, rParameterCount));
		Pointer arhParameters = rarhParameters.getValue();
		int parameterCount = rParameterCount.getValue();
		try {
			NObjectArray<NParameterDescriptor> p = new NObjectArray<>(NParameterDescriptor.class, arhParameters, parameterCount);
			arhParameters = null;
			parameterCount = 0;
			return p.getObjectArray();
		} finally {
			unrefArray(arhParameters, parameterCount);
		}
	}

	private static native int NDeviceManagerInitialize(HNObject handle);
	public void initialize() {
		NResult.check(NDeviceManagerInitialize(getHandle()));
	}
	private static native int NDeviceManagerConnectToDevice(HNObject handle, HNObject hPlugin, HNObject hParameters, HNObjectByReference rhDevice);
	/**
	 * Both arguments are required. The returned device reference is claimed by its wrapper, and is
	 * released only if wrapping fails.
	 */
	public NDevice connectToDevice(NPlugin plugin, NPropertyBag parameters) {
		if (plugin == null) {
			throw new NullPointerException("plugin");
		}
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		HNObjectByReference rhDevice = new HNObjectByReference();
		NResult.check(NDeviceManagerConnectToDevice(getHandle(), plugin.getHandle(), parameters.getHandle(), rhDevice));
		HNObject hDevice = rhDevice.getValue();
		try {
			NDevice device = fromHandle(hDevice, true, true, NDevice.class);
			hDevice = null;
			return device;
		} finally {
			unref(hDevice);
		}
	}
	private static native int NDeviceManagerConnectToDeviceWithStringN(HNObject handle, HNString hPlugin, HNString hParameters, HNObjectByReference rhDevice);
	/**
	 * This overload null-checks neither string. The nested try blocks dispose hParameters before
	 * hPlugin, and each wrapper is disposed even if the native call or the wrapping throws.
	 */
	public NDevice connectToDevice(String plugin, String parameters) {
		NStringWrapper hPlugin = new NStringWrapper(plugin);
		try {
			NStringWrapper hParameters = new NStringWrapper(parameters);
			try {
				HNObjectByReference rhDevice = new HNObjectByReference();
				NResult.check(NDeviceManagerConnectToDeviceWithStringN(getHandle(), hPlugin.getHandle(), hParameters.getHandle(), rhDevice));
				HNObject hDevice = rhDevice.getValue();
				try {
					NDevice device = fromHandle(hDevice, true, true, NDevice.class);
					hDevice = null;
					return device;
				} finally {
					unref(hDevice);
				}
			} finally {
				hParameters.dispose();
			}
		} finally {
			hPlugin.dispose();
		}
	}

	private static native int NDeviceManagerDisconnectFromDevice(HNObject handle, HNObject hDevice);
	public void disconnectFromDevice(NDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		NResult.check(NDeviceManagerDisconnectFromDevice(getHandle(), device.getHandle()));
	}
	private static native int NDeviceManagerIsInitialized(HNObject handle, BooleanByReference rValue);
	public boolean isInitialized() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsInitialized(getHandle(), rValue));
		return rValue.getValue();
	}
	private static native int NDeviceManagerGetDeviceTypes(HNObject handle, IntByReference rValue);
	/**
	 * The native value is a bit set of device types, which NDeviceType.getSet turns into an
	 * EnumSet; setDeviceTypes uses NTypes.getValue for the reverse.
	 */
	public EnumSet<NDeviceType> getDeviceTypes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDeviceManagerGetDeviceTypes(getHandle(), rValue));
		return NDeviceType.getSet(rValue.getValue());
	}
	private static native int NDeviceManagerSetDeviceTypes(HNObject handle, int value);
	public void setDeviceTypes(EnumSet<NDeviceType> value) {
		// Null is rejected with a NullPointerException that has no message. An empty set is still
		// converted and passed to native code.
		if (value == null) {
			throw new NullPointerException();
		}
		NResult.check(NDeviceManagerSetDeviceTypes(getHandle(), NTypes.getValue(value)));
	}
	private static native int NDeviceManagerGetAutoPlug(HNObject handle, BooleanByReference rValue);
	public boolean isAutoPlug() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerGetAutoPlug(getHandle(), rValue));
		return rValue.getValue();
	}
	private static native int NDeviceManagerSetAutoPlug(HNObject handle, boolean value);
	public void setAutoPlug(boolean value) {
		NResult.check(NDeviceManagerSetAutoPlug(getHandle(), value));
	}
	private static native int NDeviceManagerGetBiometricEngine(HNObject handle, HNObjectByReference rhValue);
	public NBiometricEngine getBiometricEngine() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetBiometricEngine(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBiometricEngine value = fromHandle(hValue, true, true, NBiometricEngine.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	private static native int NDeviceManagerSetBiometricEngine(HNObject handle, HNObject hValue);
	public void setBiometricEngine(NBiometricEngine value) {
		NResult.check(NDeviceManagerSetBiometricEngine(getHandle(), toHandle(value)));
	}
	private static native int NDeviceManagerGetDeviceCount(HNObject handle, IntByReference rValue);
	private static native int NDeviceManagerGetDevice(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NDeviceManagerGetDevices(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NDeviceManagerGetDeviceByIdN(HNObject handle, HNString hId, HNObjectByReference rhValue);
	private static native int NDeviceManagerAddDevicesCollectionChanged(HNObject handle, HNCallback hCallback);
	private static native int NDeviceManagerRemoveDevicesCollectionChanged(HNObject handle, HNCallback hCallback);
	/**
	 * Created once per instance and returned by getDevices, so all callers share one collection
	 * bound to this manager.
	 */
	private DeviceCollection devices = new DeviceCollection(this);
	public DeviceCollection getDevices() {
		return devices;
	}

	/**
	 * Five add/remove pairs for the individual events used by the listener methods below.
	 */
	@Deprecated
	private static native int NDeviceManagerAddDevicesChanging(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerRemoveDevicesChanging(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerAddDevicesChanged(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerRemoveDevicesChanged(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerAddDeviceAdded(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerRemoveDeviceAdded(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerAddDeviceRemoved(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerRemoveDeviceRemoved(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerAddDevicesRefreshed(HNObject hObject, HNCallback hCallback);
	@Deprecated
	private static native int NDeviceManagerRemoveDevicesRefreshed(HNObject hObject, HNCallback hCallback);
	/**
	 * Registers five native callbacks in order: changing, changed, added, removed, refreshed. Each
	 * handle is built from a static callback plus this manager and the listener, and freed right
	 * after its registration call whether or not that call succeeded. If one registration throws,
	 * later ones are not attempted and earlier ones stay registered.
	 */
	@Deprecated
	public void addDevicesChangeListener(NDevicesChangeListener listener) {
		HNCallback hDevicesChangingCallback = NTypes.createCallback(changingCallback, this, listener);
		try {
			NResult.check(NDeviceManagerAddDevicesChanging(getHandle(), hDevicesChangingCallback));
		} finally {
			NTypes.free(hDevicesChangingCallback);
		}
		HNCallback hDevicesChangedCallback = NTypes.createCallback(changedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerAddDevicesChanged(getHandle(), hDevicesChangedCallback));
		} finally {
			NTypes.free(hDevicesChangedCallback);
		}
		HNCallback hDeviceAddedCallback = NTypes.createCallback(deviceAddedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerAddDeviceAdded(getHandle(), hDeviceAddedCallback));
		} finally {
			NTypes.free(hDeviceAddedCallback);
		}
		HNCallback hDeviceRemovedCallback = NTypes.createCallback(deviceRemovedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerAddDeviceRemoved(getHandle(), hDeviceRemovedCallback));
		} finally {
			NTypes.free(hDeviceRemovedCallback);
		}
		HNCallback hDevicesRefreshedCallback = NTypes.createCallback(devicesRefreshedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerAddDevicesRefreshed(getHandle(), hDevicesRefreshedCallback));
		} finally {
			NTypes.free(hDevicesRefreshedCallback);
		}
	}

	/**
	 * Builds fresh callback handles from the same callbacks, manager and listener, in the same
	 * order as addDevicesChangeListener, and passes each to the matching remove function. A
	 * failure stops the remaining removals.
	 */
	@Deprecated
	public void removeDevicesChangeListener(NDevicesChangeListener listener) {
		HNCallback hDevicesChangingCallback = NTypes.createCallback(changingCallback, this, listener);
		try {
			NResult.check(NDeviceManagerRemoveDevicesChanging(getHandle(), hDevicesChangingCallback));
		} finally {
			NTypes.free(hDevicesChangingCallback);
		}
		HNCallback hDevicesChangedCallback = NTypes.createCallback(changedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerRemoveDevicesChanged(getHandle(), hDevicesChangedCallback));
		} finally {
			NTypes.free(hDevicesChangedCallback);
		}
		HNCallback hDeviceAddedCallback = NTypes.createCallback(deviceAddedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerRemoveDeviceAdded(getHandle(), hDeviceAddedCallback));
		} finally {
			NTypes.free(hDeviceAddedCallback);
		}
		HNCallback hDeviceRemovedCallback = NTypes.createCallback(deviceRemovedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerRemoveDeviceRemoved(getHandle(), hDeviceRemovedCallback));
		} finally {
			NTypes.free(hDeviceRemovedCallback);
		}
		HNCallback hDevicesRefreshedCallback = NTypes.createCallback(devicesRefreshedCallback, this, listener);
		try {
			NResult.check(NDeviceManagerRemoveDevicesRefreshed(getHandle(), hDevicesRefreshedCallback));
		} finally {
			NTypes.free(hDevicesRefreshedCallback);
		}
	}
}
