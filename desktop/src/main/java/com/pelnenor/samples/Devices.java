package com.pelnenor.samples;

import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NDeviceType;

import java.util.EnumSet;

/**
 * The device managers of the program, one for each kind of device the pages capture with. Each is
 * made on first use, with automatic plugging on, so that its device list follows what is
 * connected.
 */
public final class Devices {

	private static Devices instance;

	private NDeviceManager cameras;
	private NDeviceManager fingerScanners;
	private NDeviceManager palmScanners;
	private NDeviceManager microphones;

	private Devices() {
	}

	public static synchronized Devices getInstance() {
		if (instance == null) {
			instance = new Devices();
		}
		return instance;
	}

	private static NDeviceManager create(NDeviceType type) {
		NDeviceManager manager = new NDeviceManager();
		manager.setDeviceTypes(EnumSet.of(type));
		manager.setAutoPlug(true);
		manager.initialize();
		return manager;
	}

	public synchronized NDeviceManager getCameras() {
		if (cameras == null) {
			cameras = create(NDeviceType.CAMERA);
		}
		return cameras;
	}

	public synchronized NDeviceManager getFingerScanners() {
		if (fingerScanners == null) {
			fingerScanners = create(NDeviceType.FINGER_SCANNER);
		}
		return fingerScanners;
	}

	public synchronized NDeviceManager getPalmScanners() {
		if (palmScanners == null) {
			palmScanners = create(NDeviceType.PALM_SCANNER);
		}
		return palmScanners;
	}

	public synchronized NDeviceManager getMicrophones() {
		if (microphones == null) {
			microphones = create(NDeviceType.MICROPHONE);
		}
		return microphones;
	}

	/**
	 * Disposes the managers made so far.
	 */
	public synchronized void dispose() {
		for (NDeviceManager manager : new NDeviceManager[] {cameras, fingerScanners, palmScanners, microphones}) {
			if (manager != null) {
				manager.dispose();
			}
		}
		cameras = null;
		fingerScanners = null;
		palmScanners = null;
		microphones = null;
	}
}
