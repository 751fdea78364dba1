/*
 * Builds native device property descriptors whose reads, writes and resets are served by a Java
 * listener. Three shared static callbacks are passed to native code together with the listener;
 * when native code calls one back, the callback recovers the listener and target from its
 * parameter pointer, wraps the device and values in an event and dispatches it. Any Throwable is
 * turned into a native error code so no exception crosses into native code. The static helper
 * create converts all constructor arguments to native form, calls the native constructor and
 * releases its temporaries in nested finally blocks.
 */
package com.pelnenor.devices.beans;

import com.pelnenor.beans.NCustomPropertyDescriptor;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.beans.event.NDevicePropertyDescriptorEvent;
import com.pelnenor.devices.beans.event.NDevicePropertyDescriptorListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.EnumSet;
import java.util.Map;

public final class NDevicePropertyDescriptor extends NCustomPropertyDescriptor {

	///////////////////////// native types ///////////////////////////
	private interface NDevicePropertyDescriptorGetValueCallback extends NCallback {

		/**
		 * Signature native code uses to ask for a property value; arValues holds valuesLength
		 * object handles.
		 */
		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, BooleanByReference rHasValue, Pointer pParam);

	}

	private interface NDevicePropertyDescriptorSetValueCallback extends NCallback {

		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, boolean hasValue, Pointer pDeviceParam, Pointer pParam);

	}

	private interface NDevicePropertyDescriptorResetValueCallback extends NCallback {

		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer deviceParam, Pointer pParam);

	}

	///////////////////////// constants //////////////////////////////
	private static final NDevicePropertyDescriptorGetValueCallback getValueCallback = new NDevicePropertyDescriptorGetValueCallback() {

		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, BooleanByReference rHasValue, Pointer pParam) {
			try {
				// pParam is the parameter registered by NTypes.createCallback in create; it yields
				// both the listener and the descriptor target.
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				// Wraps the native value array for the listener; it is disposed in the finally
				// block once the listener returns, even if it throws.
				ObjectArray objects = new ObjectArray(arValues, valuesLength, false, false);
				try {
					NDevicePropertyDescriptorEvent event = new NDevicePropertyDescriptorEvent(p.getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device, objects.getObjectArray());
					((NDevicePropertyDescriptorListener) p.getListener()).getValue(event);
				} finally {
					objects.dispose();
				}

				// Zero signals success; every other path goes through setLastError.
				return 0;
			} catch (Throwable th) {
				// Catching Throwable keeps any Java error from unwinding into native code;
				// setLastError records it and supplies the return code.
				return NResult.setLastError(th);
			}
		}
	};
	private static final NDevicePropertyDescriptorSetValueCallback setValueCallback = new NDevicePropertyDescriptorSetValueCallback() {

		// Same flow as the getter callback, except the listener's setValue is invoked.
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, boolean hasValue, Pointer pDeviceParam, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				ObjectArray objects = new ObjectArray(arValues, valuesLength, false, false);
				try {
					NDevicePropertyDescriptorEvent event = new NDevicePropertyDescriptorEvent(p.getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device, objects.getObjectArray());
					((NDevicePropertyDescriptorListener) p.getListener()).setValue(event);
				} finally {
					objects.dispose();
				}

				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};
	private static final NDevicePropertyDescriptorResetValueCallback resetValueCallback = new NDevicePropertyDescriptorResetValueCallback() {

		// Reset passes no value array, so the event is built from the target and device alone and
		// nothing needs disposing.
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer deviceParam, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				NDevicePropertyDescriptorEvent event = new NDevicePropertyDescriptorEvent(p.getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device);
				((NDevicePropertyDescriptorListener) p.getListener()).resetValue(event);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	///////////////////////// native methods /////////////////////////
	@SuppressWarnings("unused")
	private static native int NDevicePropertyDescriptorTypeOf(HNObjectByReference rhValue);

	@SuppressWarnings("unused")
	private static native int NDevicePropertyDescriptorCreate(HNString hName, HNObject hType, int attributes, HNString hFormat, HNObject hDefaultValue, HNObject hMinValue, HNObject hMaxValue, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> arStdValues, int stdValuesLength, HNObject hData, HNCallback hGetValueCallback, HNCallback hSetValueCallback, HNCallback hResetValueCallback, HNObjectByReference rHandle);

	////////////////////////// helpers ///////////////////////////////
	private static HNObject create(String name, NType propertyType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data, NDevicePropertyDescriptorListener listener) {
		// Both null checks run before anything native is allocated, so throwing here needs no
		// cleanup.
		if (propertyType == null) {
			throw new NullPointerException("parameterType");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NStringWrapper hFormat = new NStringWrapper(format);
			try {
				// Each converted value gets its own try; its dispose calls are guarded because the
				// result of fromObject is allowed to be null here.
				NValue dv = NValue.fromObject(defaultValue);
				try {
					NValue minv = NValue.fromObject(minValue);
					try {
						NValue maxv = NValue.fromObject(maxValue);
						try {
							// Converts the standard name/value pairs to a native structure array;
							// its length is passed alongside it to the native call.
							NStructureArray<Map.Entry<String, Object>, NNameValuePairData> sv = new NStructureArray<Map.Entry<String, Object>, NNameValuePairData>(Map.Entry.class, NNameValuePairData.class, stdValues);
							try {
								NValue d = NValue.fromObject(data);
								try {
									// Each callback handle binds the shared static callback to
									// this descriptor's listener, which comes back to the callback
									// as pParam.
									HNCallback hGetValueCallback = NTypes.createCallback(getValueCallback, null, listener);
									try {
										HNCallback hSetValueCallback = NTypes.createCallback(setValueCallback, null, listener);
										try {
											HNCallback hResetValueCallback = NTypes.createCallback(resetValueCallback, null, listener);
											try {
												HNObjectByReference rHandle = new HNObjectByReference();
												// NTypes.getValue folds the attribute set into the
												// int the native call takes; NResult.check throws on
												// a failing result before the new handle is read.
												NResult.check(NDevicePropertyDescriptorCreate(hName.getHandle(), propertyType.getHandle(), NTypes.getValue(attributes), hFormat.getHandle(),
														toHandle(dv), toHandle(minv), toHandle(maxv), sv, sv.length(), toHandle(d), hGetValueCallback, hSetValueCallback, hResetValueCallback, rHandle));
												return rHandle.getValue();
											} finally {
												// All three callback handles are freed once the
												// native create call returns, whether or not it
												// succeeded.
												NTypes.free(hResetValueCallback);
											}
										} finally {
											NTypes.free(hSetValueCallback);
										}
									} finally {
										NTypes.free(hGetValueCallback);
									}
								} finally {
									if (d != null) {
										d.dispose();
									}
								}
							} finally {
								if (dv != null) {
									dv.dispose();
								}
							}
						} finally {
							if (maxv != null) {
								maxv.dispose();
							}
						}
					} finally {
						if (minv != null) {
							minv.dispose();
						}
					}
				} finally {
					if (dv != null) {
						dv.dispose();
					}
				}
			} finally {
				// The two string wrappers are the outermost resources and are released last.
				hFormat.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Retrieves native type.
	 *
	 * @return native type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDevicePropertyDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Uses the core native library, like the other descriptor classes.
		Native.register(NDevicePropertyDescriptor.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NDevicePropertyDescriptorTypeOf(rhValue);
			}
		}, NDevicePropertyDescriptor.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Wraps existing handles with false for claimHandle, while the public constructor
				// passes true for a handle it has just created.
				return new NDevicePropertyDescriptor(handle, false);
			}
		});
	}

	private NDevicePropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NDevicePropertyDescriptor(String name, NType propertyType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data, NDevicePropertyDescriptorListener listener) {
		// create must finish before the superclass constructor runs, so it is called inside the
		// this(...) argument list; the new handle is passed with claimHandle true.
		this(create(name, propertyType, attributes, format, defaultValue, minValue, maxValue, stdValues, data, listener), true);
	}

}
