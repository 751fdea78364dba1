package com.pelnenor.devices.event;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.images.NImage;

import java.util.EventObject;

/**
 * A preview frame of a scanner during capture, with the capture status so far.
 */
public final class NFScannerPreviewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient NImage image;
	private final NBiometricStatus status;

	public NFScannerPreviewEvent(NFScanner source, NImage image, NBiometricStatus status) {
		super(source);
		this.image = image;
		this.status = status;
	}

	/**
	 * Gets the preview image; the listener disposes it.
	 */
	public NImage getImage() {
		return image;
	}

	public NBiometricStatus getStatus() {
		return status;
	}

}
