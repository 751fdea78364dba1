/*
 * Checks that NBiometricClient captures only once device-manager use is switched on. With it on,
 * the client holds a palm scanner that fills an NPalm synchronously, and it fills a subject's
 * voice in the background, reporting through a CompletionHandler. A client left at its defaults
 * has no device manager and refuses to capture.
 */
package com.pelnenor.biometrics.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NPalm;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.NVoice;
import com.pelnenor.devices.NPalmScanner;
import com.pelnenor.sound.processing.NSoundProc;
import com.pelnenor.util.concurrent.CompletionHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * NBiometricClient capturing through the stand-in devices of its device manager.
 */
public class NBiometricClientCaptureTest {

	@Test
	public void palmIsCapturedWithTheManagersScanner() {
		NBiometricClient client = new NBiometricClient();
		// The device manager has to be switched on before the scanner is asked for, because the
		// client's devices come from that manager.
		client.setUseDeviceManager(true);
		assertTrue(client.getPalmScanner() instanceof NPalmScanner);
		NPalm palm = new NPalm();
		assertEquals(NBiometricStatus.OK, client.capture(palm));
		assertEquals(NBiometricStatus.OK, palm.getStatus());
		// The fixed width of 640 shows the image came from the manager's scanner and not from an
		// empty palm.
		assertEquals(640, palm.getImage().getWidth());
	}

	@Test
	public void subjectIsCapturedInTheBackground() throws Exception {
		NBiometricClient client = new NBiometricClient();
		client.setUseDeviceManager(true);
		NSubject subject = new NSubject();
		NVoice voice = new NVoice();
		subject.getVoices().add(voice);
		CompletableFuture<NBiometricStatus> done = new CompletableFuture<>();
		// The attachment is null, and both handler outcomes are routed into the future so the test
		// thread can wait for whichever one arrives.
		client.capture(subject, null, new CompletionHandler<NBiometricStatus, Object>() {
			@Override
			public void completed(NBiometricStatus result, Object attachment) {
				done.complete(result);
			}

			@Override
			public void failed(Throwable exc, Object attachment) {
				done.completeExceptionally(exc);
			}
		});
		// The ten-second bound turns a handler that is never called into a TimeoutException
		// instead of a hung test.
		assertEquals(NBiometricStatus.OK, done.get(10, TimeUnit.SECONDS));
		// A positive sound level shows the capture wrote a real sound buffer into the voice that
		// was added to the subject.
		assertTrue(NSoundProc.getSoundLevel(voice.getSoundBuffer()) > 0);
	}

	@Test
	public void clientWithoutDevicesCannotCapture() {
		NBiometricClient client = new NBiometricClient();
		// No device manager exists unless setUseDeviceManager(true) is called.
		assertNull(client.getDeviceManager());
		assertThrows(IllegalStateException.class, () -> client.capture(new NPalm()));
	}
}
