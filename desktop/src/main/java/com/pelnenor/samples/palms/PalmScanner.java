package com.pelnenor.samples.palms;

import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NFScanner;

import java.util.EnumSet;

/**
 * A scanner as an item of the palms page's device list: shown by its display name, it gives the
 * palm impression it takes and the positions it supports.
 */
final class PalmScanner {

	private final NFScanner device;

	PalmScanner(NFScanner device) {
		this.device = device;
	}

	public NFScanner getDevice() {
		return device;
	}

	/**
	 * The first palm impression type that the scanner supports; LIVE_SCAN_PALM when it names none.
	 */
	public NFImpressionType getImpression() {
		for (NFImpressionType impression : device.getSupportedImpressionTypes()) {
			if (NFImpressionType.isPalm(impression)) {
				return impression;
			}
		}
		return NFImpressionType.LIVE_SCAN_PALM;
	}

	public EnumSet<NFPosition> getSupportedPositions() {
		return device.getSupportedPositions();
	}

	@Override
	public String toString() {
		return device.getDisplayName();
	}
}
