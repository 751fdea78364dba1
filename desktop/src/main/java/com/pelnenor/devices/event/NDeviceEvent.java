package com.pelnenor.devices.event;

import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.NDeviceManager;

import java.util.EventObject;

/**
 * Tells that a device was added to or removed from a device manager.
 */
public final class NDeviceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient NDevice device;

	public NDeviceEvent(NDeviceManager source, NDevice device) {
		super(source);
		this.device = device;
	}

	public NDevice getDevice() {
		return device;
	}

}
