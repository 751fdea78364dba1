/*
 * Checks the cameras and microphones that a device manager lists. Each test builds its own
 * initialized manager limited to one device type and takes the first device. Capturing runs
 * between startCapturing and stopCapturing, and reads after stopCapturing return null. A format
 * from one device is refused by another, and a camera frame carries a face that the extractor
 * turns into a template.
 */
package com.pelnenor.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NLEExtractionStatus;
import com.pelnenor.biometrics.NLExtractor;
import com.pelnenor.images.NImage;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.sound.processing.NSoundProc;

import java.util.EnumSet;

import org.junit.Test;

/**
 * Cameras and microphones of the native stand-in: formats, capturing, frames (a face the engine
 * finds) and sound samples.
 */
public class NCaptureDeviceTest {

	/**
	 * A new manager is built on every call, so two calls in one test give devices from separate
	 * managers.
	 */
	private static NDevice first(NDeviceType type) {
		NDeviceManager manager = new NDeviceManager();
		manager.setDeviceTypes(EnumSet.of(type));
		manager.initialize();
		return manager.getDevices().get(0);
	}

	@Test
	public void cameraGivesFramesInTheChosenFormat() {
		NCamera camera = (NCamera) first(NDeviceType.CAMERA);
		NMediaFormat[] formats = camera.getFormats();
		// The second listed format is the one expected to give 320 by 240 frames.
		camera.setCurrentFormat(formats[1]);
		assertEquals(formats[1], camera.getCurrentFormat());
		camera.startCapturing();
		NImage frame = camera.getFrame();
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
		frame.dispose();
		camera.stopCapturing();
		// Once capturing has stopped, getFrame returns null instead of a frame.
		assertNull(camera.getFrame());
	}

	@Test
	public void formatOfAnotherDeviceIsRefused() {
		NCamera camera = (NCamera) first(NDeviceType.CAMERA);
		NMicrophone microphone = (NMicrophone) first(NDeviceType.MICROPHONE);
		// The microphone's format is not among the camera's formats, so setting it throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> camera.setCurrentFormat(microphone.getCurrentFormat()));
	}

	@Test
	public void microphoneGivesSamplesInTheChosenFormatOneAfterAnother() {
		NMicrophone microphone = (NMicrophone) first(NDeviceType.MICROPHONE);
		microphone.setCurrentFormat(microphone.getFormats()[1]);
		microphone.startCapturing();
		NMicrophone.CaptureResult a = microphone.getSoundSampleWithTimeStamp();
		NMicrophone.CaptureResult b = microphone.getSoundSampleWithTimeStamp();
		microphone.stopCapturing();
		assertTrue(NSoundProc.getSoundLevel(a.getSoundBuffer()) > 0);
		assertEquals(100, a.getDuration());
		// Samples follow each other without a gap: the second starts where the first ends, for
		// example at the first time stamp plus 100.
		assertEquals(a.getTimeStamp() + a.getDuration(), b.getTimeStamp());
		assertNull(microphone.getSoundSample());
	}

	@Test
	public void cameraFrameGivesAFaceTemplate() {
		NCamera camera = (NCamera) first(NDeviceType.CAMERA);
		camera.startCapturing();
		NImage frame = camera.getFrame();
		camera.stopCapturing();
		// The extractor takes a grayscale image, so the colour frame is converted first.
		assertEquals(NLEExtractionStatus.TEMPLATE_CREATED, new NLExtractor().extract(frame.toGrayscale()).getStatus());
	}
}
