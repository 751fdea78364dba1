package standin;

import java.util.List;

/**
 * Native stand-in: NBiometricClient's capture through the stand-in devices. A client that uses a
 * device manager makes one listing a device of each kind; its face camera, finger, palm and iris
 * scanners and voice microphone are the ones set, else the first of their kind there. Capturing
 * a biometric gives it an image (a frame of the camera, a scan of the scanner; the iris scanner's
 * picture of an eye) or the microphone's sound, and the status of the capture; capturing a
 * subject captures each of its biometrics in turn. Asynchronous captures run as the engine's
 * asynchronous operations ({@link Client}).
 */
final class ClientCapture {

	/** NFImpressionType live-scan plain and palm, NFPosition unknown palm. */
	private static final int PLAIN = 0, PALM = 10, UNKNOWN_PALM = 20;
	private static final int VOICE_MILLIS = 2000;
	/** A subject's biometrics, in the order they are captured. */
	private static final String[] KINDS = {"Finger", "Palm", "Face", "Iris", "Voice"};

	private ClientCapture() {
	}

	/** The client's device manager, made on first use when the client uses one; null otherwise. */
	private static Obj manager(Obj client) {
		synchronized (client) {
			if (!Boolean.TRUE.equals(client.props.get("UseDeviceManager"))) {
				return null;
			}
			return (Obj) client.props.computeIfAbsent("DeviceManager", k -> Devices.manager(Devices.ALL, true).ref());
		}
	}

	/** The device the client captures with: the one set under key, else the manager's first of the kind. */
	private static Obj device(Obj client, String key, int kind) {
		synchronized (client) {
			if (client.props.get(key) instanceof Obj d) {
				return d;
			}
		}
		Obj m = manager(client);
		if (m != null) {
			synchronized (m) {
				for (Object v : m.list("Device")) {
					if (Devices.device((Obj) v).kind == kind) {
						return (Obj) v;
					}
				}
			}
		}
		return null;
	}

	private static Obj need(Obj client, String key, int kind, String what) {
		Obj d = device(client, key, kind);
		if (d == null) {
			throw new Failure(Failure.INVALID_OPERATION, "the client has no " + what);
		}
		return d;
	}

	/** Captures one biometric with the client's device for it; gives the NBiometricStatus. */
	static int capture(Obj client, Obj b) throws InterruptedException {
		Type t = b.type();
		Object position = b.props.get("Position");
		Obj captured;
		String key = "Image";
		synchronized (client) {
			client.props.put("CurrentBiometric", b);
		}
		try {
			if (t.isA("NFinger") || t.isA("NPalm")) {
				boolean palm = t.isA("NPalm");
				Obj scanner = palm ? need(client, "PalmScanner", Devices.PALM_SCANNER, "palm scanner")
						: need(client, "FingerScanner", Devices.FINGER_SCANNER, "finger scanner");
				int p = position instanceof Integer i ? i : palm ? UNKNOWN_PALM : 0;
				synchronized (b) {
					b.props.putIfAbsent("Position", p);
				}
				synchronized (client) {
					client.props.put("Scanning", scanner);
				}
				captured = Devices.scan(scanner, palm ? PALM : PLAIN, p);
			} else if (t.isA("NFace")) {
				captured = Devices.still(need(client, "FaceCaptureDevice", Devices.CAMERA, "camera"));
			} else if (t.isA("NIris")) {
				Devices.Device d = Devices.device(need(client, "IrisScanner", Devices.IRIS_SCANNER, "iris scanner"));
				synchronized (d) {
					if (!d.available) {
						throw new Failure(Failure.INVALID_OPERATION, d.name + " is not available");
					}
				}
				captured = Images.image(Captures.eye(640, 480, position instanceof Integer i ? i : 0)).ref();
			} else if (t.isA("NVoice")) {
				captured = Devices.sound(Devices.device(need(client, "VoiceCaptureDevice", Devices.MICROPHONE, "microphone")), VOICE_MILLIS).ref();
				key = "SoundBuffer";
			} else {
				throw new Failure(Failure.ARGUMENT, "a " + t.typeName + " cannot be captured");
			}
		} finally {
			synchronized (client) {
				client.props.remove("CurrentBiometric");
				client.props.remove("Scanning");
			}
		}
		int status = captured == null ? Devices.CANCELED : Devices.OK;
		if (captured != null) {
			Rules.set(b, key, captured);
			captured.unref();
		}
		Rules.set(b, "Status", status);
		client.fire("CurrentBiometricCompleted", client.pointer());
		return status;
	}

	/** Captures each biometric of a subject; gives the first status that is not OK, else OK. */
	static int captureSubject(Obj client, Obj subject) throws InterruptedException {
		List<Object> all = new java.util.ArrayList<>();
		synchronized (subject) {
			for (String kind : KINDS) {
				all.addAll(subject.list(kind));
			}
		}
		if (all.isEmpty()) {
			throw new Failure(Failure.INVALID_OPERATION, "the subject holds no biometric to capture");
		}
		synchronized (client) {
			client.props.put("CurrentSubject", subject);
		}
		int status = Devices.OK;
		try {
			for (Object b : all) {
				int s = capture(client, (Obj) b);
				status = status == Devices.OK ? s : status;
			}
		} finally {
			synchronized (client) {
				client.props.remove("CurrentSubject");
			}
		}
		client.fire("CurrentSubjectCompleted", client.pointer());
		return status;
	}

	private interface Capture {

		int run(Obj client, Obj target) throws InterruptedException;
	}

	/** Runs a capture as an operation whose result is the NBiometricStatus. */
	private static void async(Call c, Capture w) {
		Obj client = c.need(0), target = c.need(1);
		Client.start(c, () -> Client.boxStatus(w.run(client, target)), client, target);
	}

	private static void getter(String function, String key) {
		Dispatcher.on(function, c -> {
			Obj o = c.need(0);
			synchronized (o) {
				c.out(1, o.props.get(key));
			}
			return 0;
		});
	}

	private static void deviceGetter(String name, int kind) {
		Dispatcher.on("NBiometricClientGet" + name, c -> {
			c.out(1, device(c.need(0), name, kind));
			return 0;
		});
	}

	static void install() {
		Dispatcher.on("NBiometricClientGetDeviceManager", c -> {
			c.out(1, manager(c.need(0)));
			return 0;
		});
		deviceGetter("FaceCaptureDevice", Devices.CAMERA);
		deviceGetter("FingerScanner", Devices.FINGER_SCANNER);
		deviceGetter("PalmScanner", Devices.PALM_SCANNER);
		deviceGetter("IrisScanner", Devices.IRIS_SCANNER);
		deviceGetter("VoiceCaptureDevice", Devices.MICROPHONE);
		getter("NBiometricClientGetCurrentBiometric", "CurrentBiometric");
		getter("NBiometricClientGetCurrentSubject", "CurrentSubject");
		Dispatcher.on("NBiometricClientCaptureBiometric", c -> {
			c.out(2, capture(c.need(0), c.need(1)));
			return 0;
		});
		Dispatcher.on("NBiometricClientCapture", c -> {
			c.out(2, captureSubject(c.need(0), c.need(1)));
			return 0;
		});
		Dispatcher.on("NBiometricClientCaptureBiometricAsync", c -> {
			async(c, ClientCapture::capture);
			return 0;
		});
		Dispatcher.on("NBiometricClientCaptureAsync", c -> {
			async(c, ClientCapture::captureSubject);
			return 0;
		});
		Dispatcher.on("NBiometricClientCancel", c -> {
			Obj client = c.need(0);
			synchronized (client) {
				if (client.props.get("Scanning") instanceof Obj scanner) {
					Devices.cancel(Devices.device(scanner));
				}
			}
			return 0;
		});
		for (String event : new String[] {"CurrentBiometricCompleted", "CurrentSubjectCompleted"}) {
			Dispatcher.on("NBiometricClientAdd" + event, c -> {
				Core.handler(c, event, true);
				return 0;
			});
			Dispatcher.on("NBiometricClientRemove" + event, c -> {
				Core.handler(c, event, false);
				return 0;
			});
		}
	}
}
