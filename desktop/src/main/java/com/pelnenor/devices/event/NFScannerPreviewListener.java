package com.pelnenor.devices.event;

import java.util.EventListener;

/**
 * Listens to the preview frames of a scanner.
 */
public interface NFScannerPreviewListener extends EventListener {

	void preview(NFScannerPreviewEvent event);

}
