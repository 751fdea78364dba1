/*
 * Wraps a native device manager object through JNA: each public method turns its Java arguments
 * into native handles or string wrappers, calls one registered native function, checks the
 * returned status with NResult.check and wraps any returned handle as a Java object. The static
 * initializer binds the native functions, registers the type with NTypeMap and then adds each
 * module it can obtain from NDMModuleV1Impl subtypes to the shared plugin manager. The nested
 * DeviceCollection exposes the manager's devices as a read-only collection backed by native count,
 * index and id lookups. The listener methods register static callback objects that forward native
 * device events to an NDevicesChangeListener.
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

/**
 *
 * This class manages all devices available to application that are supported by plugged modules.
 *
 */
public final class NDeviceManager extends NObject {

	/**
	 * Lets the collection framework map a manager back to its device collection; transform returns
	 * that manager's single DeviceCollection instance.
	 */
	private static final class ObjectToCollection implements NTypes.TargetTransform {

		public ObjectToCollection() {
		}

		@Override
		public Object transform(NObject target) {
			// The cast throws ClassCastException if the target is any other NObject type.
			NDeviceManager devMgr = (NDeviceManager)target;
			return devMgr.getDevices();
		}

	}

	/**
	 * Read-only view of the owner's devices; every read goes to native code, so size and contents
	 * reflect the native manager at the time of each call rather than a Java-side copy.
	 */
	public static final class DeviceCollection extends NObjectReadOnlyCollection<NDevice> {

		protected DeviceCollection(NDeviceManager owner) {
			super(NDevice.class, owner);
		}

		/**
		 * Returning true means bulk reads use getAllOutNative, where native code allocates the
		 * handle array, instead of getAllNative.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Returning true enables subscription through the add and remove collection-changed
		 * natives below.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return true;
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

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NDevice> values, int valuesLength) {
			// Bulk reads go through getAllOutNative because supportsGetAllOut returns true; this
			// caller-buffer variant throws instead.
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
		 * Looks the device up by id in native code, then finds its position through the
		 * handle-based indexOf of the base collection. The looked-up handle is only needed for
		 * that comparison, so it is unref'd afterwards in every case, and the id wrapper is
		 * disposed even when the lookup fails. A lookup that the native call reports as an error
		 * throws from NResult.check rather than returning -1.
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

		/**
		 * Same id lookup as indexOf, but the returned handle is wrapped as an NDevice that owns
		 * the reference.
		 */
		public NDevice get(String id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hId = new NStringWrapper(id);
			try {
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NDevice value = NObject.fromHandle(hValue, true, true, NDevice.class);
					// Clearing hValue once the wrapper holds the reference means the finally block
					// passes a handle to unref only when fromHandle threw.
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
		 * Treats -1 from indexOf as not found; an id lookup reported as an error raises an
		 * exception from indexOf rather than returning false.
		 */
		public boolean contains(String id) {
			return indexOf(id) != -1;
		}
	}

	/**
	 * Native signature for device added and removed events: the manager handle, the affected
	 * device handle and the opaque parameter that carries the listener.
	 */
	@Deprecated
	private interface NDeviceManagerDeviceCallback extends NCallback {
		int invoke(HNObject hDeviceManager, HNObject hDevice, Pointer pParam);
	}

	/**
	 * One instance serves all managers; the listener and target for each registration are
	 * recovered from pParam, which NTypes.createCallback built from the manager and the listener.
	 */
	private static final NDeviceManagerDeviceCallback deviceAddedCallback = new NDeviceManagerDeviceCallback() {

		@Override
		public int invoke(HNObject hDeviceManager, HNObject hDevice, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam)NTypes.getObjectFromPointer(pParam);
				// Unlike the getters, which pass true and then release or hand over the handle,
				// this wraps hDevice with false and never unrefs it.
				NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				((NDevicesChangeListener)p.getListener()).deviceAdded(new NDeviceEvent(p.getTarget(hDeviceManager, NDeviceManager.class), device));
				return 0;
			} catch (Throwable th) {
				// Any Throwable, including one thrown by the listener, is stored as the last error
				// and its code is returned to native code instead of propagating.
				return NResult.setLastError(th);
			}
		}
	};

	/**
	 * Mirror of deviceAddedCallback that calls deviceRemoved on the listener.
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
	 * Uses the plain object callback shape, so the event carries only the source, resolved as a
	 * general NObject, and no device.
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

	/**
	 * Each native function returns a status code that callers pass to NResult.check; results come
	 * back through the by-reference arguments.
	 */
	private static native int NDeviceManagerDeviceCallbackTypeOf(HNObjectByReference rhValue);
	private static native int NDeviceManagerTypeOf(HNObjectByReference rhValue);
	private static native int NDeviceManagerGetPluginManager(HNObjectByReference rhValue);
	private static native int NDeviceManagerIsConnectToDeviceSupported(HNObject hPlugin, BooleanByReference rValue);
	private static native int NDeviceManagerGetConnectToDeviceParameters(HNObject hPlugin, PointerByReference rarhParameters, IntByReference rParameterCount);
	private static native int NDeviceManagerCreateEx(HNObjectByReference rhValue);
	@Deprecated
	private static native int NDeviceManagerCreate(int deviceTypes, boolean autoPlug, boolean autoUpdate, HNObjectByReference rhValue);
	private static native int NDeviceManagerInitialize(HNObject hDeviceManager);
	@Deprecated
	private static native int NDeviceManagerRefresh(HNObject hDeviceManager);
	private static native int NDeviceManagerConnectToDevice(HNObject hDeviceManager, HNObject hPlugin, HNObject hParameters, HNObjectByReference rhDevice);
	private static native int NDeviceManagerConnectToDeviceWithStringN(HNObject hDeviceManager, HNString hPlugin, HNString hParameters, HNObjectByReference rhDevice);
	private static native int NDeviceManagerDisconnectFromDevice(HNObject hDeviceManager, HNObject hDevice);
	private static native int NDeviceManagerIsInitialized(HNObject hDeviceManager, BooleanByReference rValue);
	private static native int NDeviceManagerGetDeviceTypes(HNObject hDeviceManager, IntByReference rValue);
	private static native int NDeviceManagerSetDeviceTypes(HNObject hDeviceManager, int deviceTypes);
	private static native int NDeviceManagerGetAutoPlug(HNObject hDeviceManager, BooleanByReference rValue);
	private static native int NDeviceManagerSetAutoPlug(HNObject hDeviceManager, boolean autoPlug);
	@Deprecated
	private static native int NDeviceManagerGetAutoUpdate(HNObject hDeviceManager, BooleanByReference rValue);
	private static native int NDeviceManagerGetBiometricEngine(HNObject hDeviceManager, HNObjectByReference rhValue);
	private static native int NDeviceManagerSetBiometricEngine(HNObject hDeviceManager, HNObject hBiometricEngine);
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
	private static native int NDeviceManagerGetDeviceCount(HNObject hObject, IntByReference rValue);
	private static native int NDeviceManagerGetDevice(HNObject hObject, int index, HNObjectByReference rhValue);
	private static native int NDeviceManagerGetDevices(HNObject hObject, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NDeviceManagerGetDeviceByIdN(HNObject hObject, HNString hId, HNObjectByReference rhValue);
	private static native int NDeviceManagerAddDevicesCollectionChanged(HNObject hObject, HNCallback hCallback);
	private static native int NDeviceManagerRemoveDevicesCollectionChanged(HNObject hObject, HNCallback hCallback);

	static {
		// Must run before anything below, because getPluginManager in this block calls a native
		// function that is only bound after this registration.
		Native.register(NDeviceManager.class, NDevices.NATIVE_LIBRARY);
		// Maps the native type to this class; the factory wraps handles with claimHandle false,
		// and the trailing classes are passed along with the mapping.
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
		try {
			// Each NDMModuleV1Impl subtype is expected to declare a moduleOf method; invoke(null)
			// calls it as a static method and the returned module is added to the shared plugin
			// manager's plugin list.
			for (Class<? extends NDMModuleV1Impl> cls : NCore.getSubTypesOf(NDMModuleV1Impl.class)) {
				try {
					Method method = cls.getDeclaredMethod("moduleOf");
					getPluginManager().getPlugins().add((NPluginModule)method.invoke(null), null);
				} catch (Exception e) {
					// Modules that cannot be registered are skipped
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same hand-over pattern as DeviceCollection.get: the NType wrapper owns the reference, and
	 * the handle is released only if wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Same as nativeTypeOf, but for the native type of the device callback signature.
	 */
	public static NType nDeviceManagerDeviceCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerDeviceCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Used by the type map factory with claimHandle false and by the public constructors with true
	 * after creating a new native manager.
	 */
	private NDeviceManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates through NDeviceManagerCreateEx with no device types or flags; those can be set
	 * afterwards through setDeviceTypes and setAutoPlug.
	 */
	public NDeviceManager() {
		this(create(), true);
	}

	/**
	 * Defaults autoPlug and autoUpdate to true, so new NDeviceManager(types) equals new
	 * NDeviceManager(types, true, true).
	 */
	@Deprecated
	public NDeviceManager(EnumSet<NDeviceType> deviceTypes) {
		this(deviceTypes, true, true);
	}

	@Deprecated
	public NDeviceManager(EnumSet<NDeviceType> deviceTypes, boolean autoPlug) {
		this(deviceTypes, autoPlug, true);
	}

	@Deprecated
	public NDeviceManager(EnumSet<NDeviceType> deviceTypes, boolean autoPlug, boolean autoUpdate) {
		this(create(deviceTypes, autoPlug, autoUpdate), true);
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerCreateEx(rhValue));
		return rhValue.getValue();
	}

	@Deprecated
	private static HNObject create(EnumSet<NDeviceType> deviceTypes, boolean autoPlug, boolean autoUpdate) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// NTypes.getValue folds the enum set into the single int the native create call takes.
		NResult.check(NDeviceManagerCreate(NTypes.getValue(deviceTypes), autoPlug, autoUpdate, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Static, so the plugin manager is reachable without a manager instance; the static
	 * initializer fills it before any NDeviceManager is built.
	 */
	public static NPluginManager getPluginManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetPluginManager(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPluginManager value = NObject.fromHandle(hValue, true, true, NPluginManager.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Asks about the plugin itself, not a manager instance; a null plugin is rejected before any
	 * native call.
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
	 * Native code returns an allocated array of descriptor handles and its count. Once
	 * NObjectArray takes them, the locals are cleared so the finally block's unrefArray receives
	 * nothing to release; if wrapping throws first, every returned handle is released.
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
			NObjectArray<NParameterDescriptor> p = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, arhParameters, parameterCount);
			arhParameters = null;
			parameterCount = 0;
			return p.getObjectArray();
		} finally {
			unrefArray(arhParameters, parameterCount);
		}
	}

	public void initialize() {
		NResult.check(NDeviceManagerInitialize(getHandle()));
	}

	@Deprecated
	public void refresh() {
		NResult.check(NDeviceManagerRefresh(getHandle()));
	}

	/**
	 * Both arguments are checked before any native call; the returned device handle is owned by
	 * the resulting NDevice.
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
			NDevice device = NObject.fromHandle(hDevice, true, true, NDevice.class);
			hDevice = null;
			return device;
		} finally {
			unref(hDevice);
		}
	}

	/**
	 * Each string goes through its own NStringWrapper, disposed in reverse order of creation by
	 * nested finally blocks, so both are released whether the connection succeeds or throws.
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
					NDevice device = NObject.fromHandle(hDevice, true, true, NDevice.class);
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

	/**
	 * Rejects null before the native call; a native failure surfaces as an exception from
	 * NResult.check.
	 */
	public void disconnectFromDevice(NDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		NResult.check(NDeviceManagerDisconnectFromDevice(getHandle(), device.getHandle()));
	}

	public boolean isInitialized() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsInitialized(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The native side reports the types as one int that NDeviceType.getSet turns back into an enum
	 * set, the inverse of NTypes.getValue in setDeviceTypes.
	 */
	public EnumSet<NDeviceType> getDeviceTypes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDeviceManagerGetDeviceTypes(getHandle(), rValue));
		return NDeviceType.getSet(rValue.getValue());
	}

	public void setDeviceTypes(EnumSet<NDeviceType> value) {
		if (value == null) throw new NullPointerException();
		NResult.check(NDeviceManagerSetDeviceTypes(getHandle(), NTypes.getValue(value)));
	}

	public boolean isAutoPlug() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerGetAutoPlug(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setAutoPlug(boolean value) {
		NResult.check(NDeviceManagerSetAutoPlug(getHandle(), value));
	}

	@Deprecated
	public boolean isAutoUpdate() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerGetAutoUpdate(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The returned engine wraps an owned reference, using the same hand-over pattern as the other
	 * getters.
	 */
	public NBiometricEngine getBiometricEngine() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetBiometricEngine(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBiometricEngine value = NObject.fromHandle(hValue, true, true, NBiometricEngine.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setBiometricEngine(NBiometricEngine value) {
		// toHandle converts the engine for the native call; no null check is made here.
		NResult.check(NDeviceManagerSetBiometricEngine(getHandle(), toHandle(value)));
	}

	/**
	 * One collection per manager, created as the instance is built and returned unchanged by every
	 * getDevices call; ObjectToCollection reaches it through this getter.
	 */
	private DeviceCollection devices = new DeviceCollection(this);

	public DeviceCollection getDevices() {
		return devices;
	}

	/**
	 * Registers five native events in order: changing, changed, device added, device removed and
	 * refreshed. If any registration fails, NResult.check throws, the later events stay
	 * unregistered and the earlier ones remain registered.
	 */
	@Deprecated
	public void addDevicesChangeListener(NDevicesChangeListener listener) {
		HNCallback hDevicesChangingCallback = NTypes.createCallback(changingCallback, this, listener);
		try {
			NResult.check(NDeviceManagerAddDevicesChanging(getHandle(), hDevicesChangingCallback));
		} finally {
			// The callback handle is freed right after the native add call returns, whether or not
			// that call succeeded.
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
	 * Builds fresh callback handles from the same handlers, this manager and the listener as
	 * addDevicesChangeListener did, and removes them in the same order; a failure stops at that
	 * event and leaves the later ones registered.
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
