package com.pelnenor.devices.beans.event;

import java.util.EventListener;

/**
 * Carries out the get, set and reset operations of a device property descriptor.
 */
public interface NDevicePropertyDescriptorListener extends EventListener {

	void getValue(NDevicePropertyDescriptorEvent event);

	void setValue(NDevicePropertyDescriptorEvent event);

	void resetValue(NDevicePropertyDescriptorEvent event);

}
