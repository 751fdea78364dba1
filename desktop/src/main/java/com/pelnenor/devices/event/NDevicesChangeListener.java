package com.pelnenor.devices.event;

import com.pelnenor.lang.event.NChangeListener;

import java.util.EventObject;

/**
 * Listens to changes of the device list of a device manager.
 */
public interface NDevicesChangeListener extends NChangeListener {

	void deviceAdded(NDeviceEvent event);

	void deviceRemoved(NDeviceEvent event);

	/**
	 * Called when the whole device list was rebuilt.
	 */
	void devicesRefreshed(EventObject event);

}
