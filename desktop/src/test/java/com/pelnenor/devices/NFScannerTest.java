/*
 * Checks finger and palm scanners taken from an initialized device manager. A capture sends
 * preview events to registered listeners, with status NONE until the final OK image, which matches
 * the image the capture returns. Palm scanners accept only palm impressions and palm positions,
 * cancel() called from another thread ends a capture without an image, and a captured finger image
 * yields minutiae.
 */
package com.pelnenor.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFEExtractionStatus;
import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.event.NFScannerPreviewListener;
import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

/**
 * Finger and palm scanners of the native stand-in: capture, preview, cancel, and extraction from
 * a captured image.
 */
public class NFScannerTest {

	/**
	 * The manager is limited to one type, so the first device is that type's scanner and can be
	 * cast to NFScanner.
	 */
	private static NFScanner scanner(NDeviceType type) {
		NDeviceManager manager = new NDeviceManager();
		manager.setDeviceTypes(EnumSet.of(type));
		manager.initialize();
		return (NFScanner) manager.getDevices().get(0);
	}

	@Test
	public void captureGivesAnImageThatThePreviewSees() {
		NFScanner scanner = scanner(NDeviceType.FINGER_SCANNER);
		List<NBiometricStatus> statuses = new ArrayList<>();
		List<BufferedImage> previews = new ArrayList<>();
		// Each preview is copied into a BufferedImage and the preview's NImage is then disposed,
		// so the copy is what stays for comparison.
		NFScannerPreviewListener listener = e -> {
			statuses.add(e.getStatus());
			previews.add(e.getImage().toImage());
			e.getImage().dispose();
		};
		scanner.addPreviewListener(listener);
		NFScanner.CaptureResult result = scanner.capture(NFImpressionType.LIVE_SCAN_PLAIN, NFPosition.RIGHT_INDEX_FINGER);
		scanner.removePreviewListener(listener);
		assertEquals(NBiometricStatus.OK, result.getStatus());
		assertTrue(result.getImage() instanceof NGrayscaleImage);
		// The capture gives three previews, two with status NONE and a final one with OK.
		assertEquals(List.of(NBiometricStatus.NONE, NBiometricStatus.NONE, NBiometricStatus.OK), statuses);
		// The third preview, the OK one, must have the same pixels as the returned image.
		BufferedImage captured = result.getImage().toImage(), seen = previews.get(2);
		int w = captured.getWidth(), h = captured.getHeight();
		assertArrayEquals(captured.getRGB(0, 0, w, h, null, 0, w), seen.getRGB(0, 0, w, h, null, 0, w));
	}

	@Test
	public void palmScannerTakesPalmPositionsOnly() {
		NFScanner scanner = scanner(NDeviceType.PALM_SCANNER);
		// The palm scanner supports only the LIVE_SCAN_PALM impression type.
		assertEquals(EnumSet.of(NFImpressionType.LIVE_SCAN_PALM), scanner.getSupportedImpressionTypes());
		assertTrue(scanner.getSupportedPositions().contains(NFPosition.LEFT_FULL_PALM));
		assertEquals(NBiometricStatus.OK, scanner.capture(NFImpressionType.LIVE_SCAN_PALM, NFPosition.LEFT_FULL_PALM).getStatus());
		// A finger position is refused even with the palm impression type.
		assertThrows(IllegalArgumentException.class, () -> scanner.capture(NFImpressionType.LIVE_SCAN_PALM, NFPosition.RIGHT_THUMB));
	}

	@Test
	public void cancelEndsCaptureWithoutImage() throws Exception {
		NFScanner scanner = scanner(NDeviceType.FINGER_SCANNER);
		// The thread waits 30 ms so that cancel arrives while capture is blocking; if it is
		// interrupted it returns without cancelling.
		Thread canceller = new Thread(() -> {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			scanner.cancel();
		});
		canceller.start();
		NFScanner.CaptureResult result = scanner.capture(NFImpressionType.LIVE_SCAN_PLAIN, NFPosition.LEFT_THUMB);
		// Joining makes sure the cancelling thread has finished before the result is checked.
		canceller.join();
		assertEquals(NBiometricStatus.CANCELED, result.getStatus());
		assertNull(result.getImage());
	}

	@Test
	public void capturedImageGivesATemplate() {
		NFScanner scanner = scanner(NDeviceType.FINGER_SCANNER);
		NImage image = scanner.capture(NFImpressionType.LIVE_SCAN_PLAIN, NFPosition.LEFT_INDEX_FINGER).getImage();
		// The cast holds because captured images are NGrayscaleImage, as the first test checks.
		NFExtractor.ExtractResult result = new NFExtractor().extract((NGrayscaleImage) image, NFPosition.LEFT_INDEX_FINGER, NFImpressionType.LIVE_SCAN_PLAIN);
		assertEquals(NFEExtractionStatus.TEMPLATE_CREATED, result.getStatus());
		assertTrue(result.getRecord().getMinutiae().size() > 0);
	}
}
