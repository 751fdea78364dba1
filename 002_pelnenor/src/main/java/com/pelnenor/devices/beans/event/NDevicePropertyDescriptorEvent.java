package com.pelnenor.devices.beans.event;

import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.beans.NDevicePropertyDescriptor;

import java.util.EventObject;

/**
 * A request from native code to get, set or reset a device property.
 */
public final class NDevicePropertyDescriptorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient NDevice device;
	private final transient Object[] values;

	public NDevicePropertyDescriptorEvent(NDevicePropertyDescriptor source, NDevice device) {
		this(source, device, null);
	}

	public NDevicePropertyDescriptorEvent(NDevicePropertyDescriptor source, NDevice device, Object[] values) {
		super(source);
		this.device = device;
		this.values = values;
	}

	public NDevice getDevice() {
		return device;
	}

	/**
	 * Gets the property's values (null for a reset).
	 */
	public Object[] getValues() {
		return values;
	}

}
