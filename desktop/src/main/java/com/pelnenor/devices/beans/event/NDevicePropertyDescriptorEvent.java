package com.pelnenor.devices.beans.event;

import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.beans.NDevicePropertyDescriptor;

import java.util.EventObject;

/**
 * A request from native code to get, set or reset a device property.
 */
public final class NDevicePropertyDescriptorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public NDevicePropertyDescriptorEvent(NDevicePropertyDescriptor source, NDevice device) {
		this(source, device, null);
	}

	public NDevicePropertyDescriptorEvent(NDevicePropertyDescriptor source, NDevice device, Object[] values) {
		super(source);
	}
}
