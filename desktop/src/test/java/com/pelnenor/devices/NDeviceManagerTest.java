/*
 * Checks NDeviceManager listing and change notification. After initialize, the manager lists one
 * device for each requested type, in the order the types are declared. Changing the device types,
 * turning auto-plug off or on, and connecting or disconnecting a device each reach registered
 * listeners as a bracketed sequence of calls. A listener that has been removed hears nothing, and
 * devices that are removed report themselves unavailable.
 */
package com.pelnenor.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.devices.event.NDeviceEvent;
import com.pelnenor.devices.event.NDevicesChangeListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

/**
 * The device manager on the native stand-in: it lists one stand-in device of each kind asked
 * for, and tells its device-change listeners when devices are plugged and unplugged.
 */
public class NDeviceManagerTest {

	/** Records the listener calls, each as its name and the device's class. */
	private static final class Recorder implements NDevicesChangeListener {

		/**
		 * Each entry is the callback name, and for added or removed devices also the simple class
		 * name, so a whole sequence can be compared with one assertion.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * Holds the removed devices themselves, so a test can ask them for their availability
		 * after removal.
		 */
		final List<NDevice> removed = new ArrayList<>();

		@Override
		public void changing(EventObject e) {
			calls.add("changing");
		}

		@Override
		public void changed(EventObject e) {
			calls.add("changed");
		}

		@Override
		public void deviceAdded(NDeviceEvent event) {
			calls.add("added " + event.getDevice().getClass().getSimpleName());
		}

		@Override
		public void deviceRemoved(NDeviceEvent event) {
			calls.add("removed " + event.getDevice().getClass().getSimpleName());
			removed.add(event.getDevice());
		}

		@Override
		public void devicesRefreshed(EventObject event) {
			calls.add("refreshed");
		}
	}

	@Test
	public void listsOneDeviceOfEachKindAskedFor() {
		NDeviceManager manager = new NDeviceManager();
		manager.setDeviceTypes(EnumSet.of(NDeviceType.CAMERA, NDeviceType.PALM_SCANNER));
		// Setting the types alone lists no devices; devices appear only after initialize.
		assertEquals(0, manager.getDevices().size());
		manager.initialize();
		assertTrue(manager.isInitialized());
		assertEquals(EnumSet.of(NDeviceType.CAMERA, NDeviceType.PALM_SCANNER), manager.getDeviceTypes());
		List<NDevice> devices = new ArrayList<>(manager.getDevices());
		assertEquals(2, devices.size());
		assertTrue(devices.get(0) instanceof NCamera);
		assertTrue(devices.get(1) instanceof NPalmScanner);
		assertTrue(devices.get(1).isAvailable());
	}

	@Test
	public void listenersSeeDevicesPluggedAndUnplugged() {
		NDeviceManager manager = new NDeviceManager();
		manager.setDeviceTypes(EnumSet.of(NDeviceType.CAMERA));
		manager.initialize();
		Recorder recorder = new Recorder();
		manager.addDevicesChangeListener(recorder);
		// Replacing the types of an initialized manager swaps the devices, and listeners see
		// changing, then the removal, then the addition, then changed and refreshed.
		manager.setDeviceTypes(EnumSet.of(NDeviceType.MICROPHONE));
		assertEquals(List.of("changing", "removed NCamera", "added NMicrophone", "changed", "refreshed"), recorder.calls);
		assertFalse(recorder.removed.get(0).isAvailable());
		assertTrue(manager.getDevices().get(0) instanceof NMicrophone);

		recorder.calls.clear();
		// With auto-plug off, every device is unplugged, here just the microphone.
		manager.setAutoPlug(false);
		assertEquals(0, manager.getDevices().size());
		assertEquals(List.of("changing", "removed NMicrophone", "changed", "refreshed"), recorder.calls);

		recorder.calls.clear();
		// The listener is removed before auto-plug comes back on, so the microphone returns (size
		// 1) while no calls are recorded.
		manager.removeDevicesChangeListener(recorder);
		manager.setAutoPlug(true);
		assertEquals(1, manager.getDevices().size());
		assertEquals(List.of(), recorder.calls);
	}

	@Test
	public void connectedDeviceJoinsAndLeavesTheList() {
		NDeviceManager manager = new NDeviceManager();
		// An empty type set keeps the list empty, so the connected device is the only one.
		manager.setDeviceTypes(EnumSet.noneOf(NDeviceType.class));
		manager.initialize();
		Recorder recorder = new Recorder();
		manager.addDevicesChangeListener(recorder);
		// The parameter string's Type entry decides the device class, so Type=FingerScanner yields
		// an NFingerScanner.
		NDevice scanner = manager.connectToDevice("Standin", "Type=FingerScanner;DisplayName=Desk scanner");
		assertTrue(scanner instanceof NFingerScanner);
		assertEquals(1, manager.getDevices().size());
		manager.disconnectFromDevice(scanner);
		assertEquals(0, manager.getDevices().size());
		assertFalse(scanner.isAvailable());
		// Connecting and disconnecting each give only changing, the event and changed, with no
		// refreshed call as changing the types gives.
		assertEquals(List.of("changing", "added NFingerScanner", "changed", "changing", "removed NFingerScanner", "changed"), recorder.calls);
		// A plugin name other than the one used above is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> manager.connectToDevice("Other", "Type=Camera"));
	}
}
