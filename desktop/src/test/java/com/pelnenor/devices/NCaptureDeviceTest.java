package com.pelnenor.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.pelnenor.images.NImage;
import com.pelnenor.media.NMediaFormat;

import java.util.EnumSet;

import org.junit.Test;

/**
 * Cameras and microphones of the native stand-in: formats, capturing, frames and sound samples.
 */
public class NCaptureDeviceTest {

	private static NDevice first(NDeviceType type) {
		NDeviceManager manager = new NDeviceManager();
		manager.setDeviceTypes(EnumSet.of(type));
		manager.initialize();
		return manager.getDevices().get(0);
	}

	@Test
	public void cameraGivesFramesWhileCapturing() {
		NCamera camera = (NCamera) first(NDeviceType.CAMERA);
		NMediaFormat[] formats = camera.getFormats();
		camera.setCurrentFormat(formats[1]);
		assertEquals(formats[1], camera.getCurrentFormat());
		camera.startCapturing();
		NImage frame = camera.getFrame();
		assertNotNull(frame);
		frame.dispose();
		camera.stopCapturing();
		assertNull(camera.getFrame());
	}

	@Test
	public void formatOfAnotherDeviceIsRefused() {
		NCamera camera = (NCamera) first(NDeviceType.CAMERA);
		NMicrophone microphone = (NMicrophone) first(NDeviceType.MICROPHONE);
		assertThrows(IllegalArgumentException.class, () -> camera.setCurrentFormat(microphone.getCurrentFormat()));
	}

	@Test
	public void microphoneSamplesFollowEachOther() {
		NMicrophone microphone = (NMicrophone) first(NDeviceType.MICROPHONE);
		microphone.startCapturing();
		NMicrophone.CaptureResult a = microphone.getSoundSampleWithTimeStamp();
		NMicrophone.CaptureResult b = microphone.getSoundSampleWithTimeStamp();
		microphone.stopCapturing();
		assertNotNull(a.getSoundBuffer());
		assertEquals(100, a.getDuration());
		assertEquals(a.getTimeStamp() + a.getDuration(), b.getTimeStamp());
		assertNull(microphone.getSoundSample());
	}
}
