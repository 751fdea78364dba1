package standin;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

/**
 * Native stand-in: capture devices and the device manager. A manager lists one stand-in device of
 * each kind in its device types once it is initialized with auto-plug on; changing the device
 * types or auto-plug of an initialized manager plugs and unplugs devices to match, a connection
 * adds a device and a disconnection removes it, and each change reaches the manager's
 * devices-changing, device-added, device-removed, devices-changed, devices-refreshed and
 * collection-changed handlers. Cameras and microphones capture in their
 * current format, paced like real ones; scanners capture after a few preview frames and can be
 * cancelled; an iris scanner captures at once. What they capture is generated ({@link Captures}).
 */
final class Devices {

	/** The device kinds, as NDeviceType bits, with their type and name. */
	static final int CAMERA = 0x01, MICROPHONE = 0x02, FINGER_SCANNER = 0x04, PALM_SCANNER = 0x08, IRIS_SCANNER = 0x10;
	private static final int[] KINDS = {CAMERA, MICROPHONE, FINGER_SCANNER, PALM_SCANNER, IRIS_SCANNER};
	static final int ALL = CAMERA | MICROPHONE | FINGER_SCANNER | PALM_SCANNER | IRIS_SCANNER;
	private static final String[] TYPES = {"NCamera", "NMicrophone", "NFingerScanner", "NPalmScanner", "NIrisScanner"};
	private static final String[] NAMES = {"Camera", "Microphone", "Finger scanner", "Palm scanner", "Iris scanner"};
	/** NFImpressionType values: live-scan plain (fingers) and live-scan palm. */
	private static final int[] FINGER_IMPRESSIONS = {0}, PALM_IMPRESSIONS = {10};
	/** NFPosition values the scanners take: an unknown finger and the ten fingers; palm positions. */
	private static final int[] FINGER_POSITIONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, PALM_POSITIONS = {20, 21, 23, 26, 28, 31, 32, 33, 34, 35, 36};
	/** NBiometricStatus values. */
	static final int NONE = 0, OK = 1, CANCELED = 2;
	private static final int PREVIEW_FRAMES = 3, PREVIEW_MILLIS = 40, SOUND_MILLIS = 100;

	/** A device's state: its object's data. */
	static final class Device implements AutoCloseable {

		final int kind;
		final String id;
		final String name;
		/** Whether the manager listed it for its device types (rather than a connection or a virtual camera source). */
		boolean listed;
		final List<Obj> formats = new ArrayList<>();
		Obj current;
		boolean available = true;
		boolean capturing;
		boolean cancelled;
		/** When the next frame or sound sample is due, and how many were given since capturing started. */
		long due;
		long count;
		final Random noise = new Random(1);
		/** A virtual camera's pushed frames and how many were pushed; null for the other devices. */
		final ArrayDeque<Obj> pushed;
		int pushes;

		Device(int kind, String id, String name, boolean virtual) {
			this.kind = kind;
			this.id = id;
			this.name = name;
			pushed = virtual ? new ArrayDeque<>() : null;
		}

		@Override
		public void close() {
			formats.forEach(Obj::unref);
			if (pushed != null) {
				pushed.forEach(Obj::unref);
			}
		}
	}

	private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong();

	private Devices() {
	}

	private static int index(int kind) {
		return Integer.numberOfTrailingZeros(kind);
	}

	static Device device(Obj o) {
		if (o == null || !(o.data instanceof Device d)) {
			throw new Failure(Failure.ARGUMENT, o + " is no device of the native stand-in");
		}
		return d;
	}

	private static Obj newDevice(int kind, String id, String name, boolean virtual) {
		String t = TYPES[index(kind)];
		Device d = new Device(kind, id, name, virtual);
		Obj o = new Obj(Type.named(t, "com.pelnenor.devices." + t), d);
		if (kind == CAMERA && !virtual) {
			d.formats.add(videoFormat(640, 480, 15).ref());
			d.formats.add(videoFormat(320, 240, 30).ref());
			d.formats.add(videoFormat(1280, 720, 10).ref());
		} else if (kind == MICROPHONE) {
			d.formats.add(audioFormat(16000, 16, 1).ref());
			d.formats.add(audioFormat(8000, 16, 1).ref());
			d.formats.add(audioFormat(44100, 16, 2).ref());
		}
		d.current = d.formats.isEmpty() ? null : d.formats.get(0);
		return o;
	}

	/** A video format: its text and its width, height and frame rate as properties. */
	private static Obj videoFormat(int width, int height, int rate) {
		Obj f = new Obj(Type.named("NVideoFormat", "com.pelnenor.media.NVideoFormat"), width + " x " + height + ", " + rate + " fps");
		f.props.put("Width", width);
		f.props.put("Height", height);
		f.props.put("FrameRate", rate);
		return f;
	}

	private static Obj audioFormat(int rate, int bits, int channels) {
		Obj f = new Obj(Type.named("NAudioFormat", "com.pelnenor.media.NAudioFormat"), rate + " Hz, " + bits + " bit, " + (channels == 1 ? "mono" : "stereo"));
		f.props.put("SampleRate", rate);
		f.props.put("BitsPerSample", bits);
		f.props.put("ChannelCount", channels);
		return f;
	}

	private static int prop(Obj format, String key) {
		return (Integer) format.props.get(key);
	}

	// the device manager

	/**
	 * Makes a manager's device list match its device types: plugged (initialized with auto-plug
	 * on), one device of each kind asked for; unplugged, none. Tells the handlers of each change,
	 * then that the list was refreshed.
	 */
	private static void refresh(Obj manager) {
		List<Object> removed = new ArrayList<>(), added = new ArrayList<>();
		synchronized (manager) {
			if (!Boolean.TRUE.equals(manager.props.get("Initialized"))) {
				return;
			}
			int wanted = Boolean.TRUE.equals(manager.props.get("AutoPlug")) ? (Integer) manager.props.get("DeviceTypes") : 0;
			List<Object> list = manager.list("Device");
			int have = 0;
			for (Object v : new ArrayList<>(list)) {
				Device d = device((Obj) v);
				if (d.listed && (wanted & d.kind) == 0) {
					list.remove(v);
					removed.add(v);
				}
				have |= d.listed ? d.kind : 0;
			}
			for (int kind : KINDS) {
				if ((wanted & kind) != 0 && (have & kind) == 0) {
					Obj o = newDevice(kind, "standin:" + TYPES[index(kind)], "Stand-in " + NAMES[index(kind)].toLowerCase(), false);
					device(o).listed = true;
					list.add(o.ref());
					added.add(o);
				}
			}
		}
		changed(manager, added, removed);
		manager.fire("DevicesRefreshed", manager.pointer());
	}

	/** Tells a manager's handlers that devices were added and removed; the removed ones become unavailable and drop the manager's reference. */
	private static void changed(Obj manager, List<Object> added, List<Object> removed) {
		if (added.isEmpty() && removed.isEmpty()) {
			return;
		}
		manager.fire("DevicesChanging", manager.pointer());
		try {
			for (Object v : removed) {
				Device d = device((Obj) v);
				synchronized (d) {
					d.available = false;
					d.capturing = false;
					d.cancelled = true;
					d.notifyAll();
				}
				manager.fire("DeviceRemoved", manager.pointer(), ((Obj) v).pointer());
			}
			if (!removed.isEmpty()) {
				Core.collectionChanged(manager, "Device", 1, List.of(), removed);
			}
			for (Object v : added) {
				manager.fire("DeviceAdded", manager.pointer(), ((Obj) v).pointer());
			}
			if (!added.isEmpty()) {
				Core.collectionChanged(manager, "Device", 0, added, List.of());
			}
			manager.fire("DevicesChanged", manager.pointer());
		} finally {
			removed.forEach(Obj::release);
		}
	}

	private static void event(String event) {
		Dispatcher.on("NDeviceManagerAdd" + event, c -> {
			Core.handler(c, event, true);
			return 0;
		});
		Dispatcher.on("NDeviceManagerRemove" + event, c -> {
			Core.handler(c, event, false);
			return 0;
		});
	}

	// capture

	/**
	 * Waits on the device (0: until notified) as a native call waits: an interrupt of the calling
	 * Java thread doesn't end it, and the caller's loop checks its condition again.
	 */
	private static void pause(Device d, long millis) {
		try {
			d.wait(millis);
		} catch (InterruptedException e) {
			// not a native error
		}
	}

	/** Waits until the next frame or sample of a capturing device is due; false when capturing stopped. */
	private static boolean next(Device d, long millis) throws InterruptedException {
		synchronized (d) {
			for (long now = System.currentTimeMillis(); d.capturing && now < d.due; now = System.currentTimeMillis()) {
				pause(d, d.due - now);
			}
			if (!d.capturing) {
				return false;
			}
			d.due = Math.max(d.due, System.currentTimeMillis() - millis) + millis;
			return true;
		}
	}

	private static Obj frame(Device d) throws InterruptedException {
		if (d.pushed != null) {
			synchronized (d) {
				while (d.capturing && d.pushed.isEmpty()) {
					pause(d, 0);
				}
				return d.capturing ? d.pushed.poll() : null;
			}
		}
		Obj f = d.current;
		int rate = prop(f, "FrameRate");
		if (!next(d, 1000 / rate)) {
			return null;
		}
		long n;
		synchronized (d) {
			n = d.count++;
		}
		return Images.image(Captures.face(prop(f, "Width"), prop(f, "Height"), n)).ref();
	}

	/** The next sound sample of a capturing microphone, with its time stamp and duration in milliseconds. */
	private static long sound(Call c, int stamp, int duration, int out) throws InterruptedException {
		Device d = device(c.need(0));
		if (!next(d, SOUND_MILLIS)) {
			c.out(out, null);
			return 0;
		}
		long from;
		synchronized (d) {
			from = d.count * 1000 / prop(d.current, "SampleRate");
		}
		Obj buffer = sound(d, SOUND_MILLIS);
		if (stamp >= 0) {
			c.out(stamp, from);
			c.out(duration, (long) SOUND_MILLIS);
		}
		c.out(out, buffer);
		return 0;
	}

	/** The microphone's next samples for the given time, in its current format, following on from the last. */
	static Obj sound(Device d, int millis) {
		Obj f;
		long from;
		int rate;
		synchronized (d) {
			f = d.current;
			rate = prop(f, "SampleRate");
			from = d.count;
			d.count += (long) rate * millis / 1000;
		}
		int samples = rate * millis / 1000;
		AudioFormat af = new AudioFormat(rate, prop(f, "BitsPerSample"), prop(f, "ChannelCount"), true, false);
		return Sound.buffer(af, Captures.tone(rate, af.getSampleSizeInBits(), af.getChannels(), from, samples, 440, d.noise));
	}

	/** One frame of a camera that is not capturing for anyone else: capturing starts and stops around it. */
	static Obj still(Obj camera) throws InterruptedException {
		Device d = device(camera);
		synchronized (d) {
			if (!d.available) {
				throw new Failure(Failure.INVALID_OPERATION, d.name + " is not available");
			}
			if (d.capturing) {
				throw new Failure(Failure.INVALID_OPERATION, d.name + " is capturing already");
			}
			d.capturing = true;
			d.due = 0;
		}
		try {
			return frame(d);
		} finally {
			synchronized (d) {
				d.capturing = false;
				d.notifyAll();
			}
		}
	}

	/** Ends a scanner capture in progress. */
	static void cancel(Device d) {
		synchronized (d) {
			d.cancelled = true;
			d.notifyAll();
		}
	}

	/** A new manager of the given kinds of devices with auto-plug on, listing them if initialized. */
	static Obj manager(int kinds, boolean initialized) {
		Obj m = new Obj(Type.named("NDeviceManager", "com.pelnenor.devices.NDeviceManager"));
		m.props.put("DeviceTypes", kinds);
		m.props.put("AutoPlug", true);
		m.props.put("Initialized", initialized);
		refresh(m);
		return m;
	}

	/** Copies up to the given length of values into an int array argument and gives their count. */
	private static long values(Call c, int[] values) {
		if (c.p(1) != null) {
			c.p(1).write(0, values, 0, Math.min(values.length, Math.max(0, c.i(2))));
		}
		c.out(3, values.length);
		return 0;
	}

	private static boolean has(int[] values, int v) {
		for (int x : values) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A scanner capture: a few preview frames of a growing contact, then the image, which the
	 * preview handlers see too. Gives the image with a reference the caller owns, or null when
	 * the capture was cancelled.
	 */
	static Obj scan(Obj scanner, int impression, int position) throws InterruptedException {
		Device d = device(scanner);
		boolean palm = d.kind == PALM_SCANNER;
		if (!has(palm ? PALM_IMPRESSIONS : FINGER_IMPRESSIONS, impression) || !has(palm ? PALM_POSITIONS : FINGER_POSITIONS, position)) {
			throw new Failure(Failure.ARGUMENT, d.name + " does not capture impression " + impression + " at position " + position);
		}
		synchronized (d) {
			if (!d.available) {
				throw new Failure(Failure.INVALID_OPERATION, d.name + " is not available");
			}
			d.cancelled = false;
		}
		BufferedImage full = palm ? Captures.ridges(640, 640, position) : Captures.ridges(400, 480, position);
		for (int step = 1; step <= PREVIEW_FRAMES; step++) {
			synchronized (d) {
				long end = System.currentTimeMillis() + PREVIEW_MILLIS;
				for (long now = System.currentTimeMillis(); !d.cancelled && now < end; now = System.currentTimeMillis()) {
					pause(d, end - now);
				}
				if (d.cancelled) {
					return null;
				}
			}
			if (step < PREVIEW_FRAMES) {
				preview(scanner, pressed(full, (double) step / PREVIEW_FRAMES), NONE);
			}
		}
		Obj image = Images.image(full).ref();
		try {
			preview(scanner, image, OK);
		} catch (RuntimeException e) {
			image.unref();
			throw e;
		}
		return image;
	}

	private static long capture(Call c) throws InterruptedException {
		Obj image = scan(c.need(0), c.i(1), c.i(2));
		c.out(3, image == null ? CANCELED : OK);
		c.out(4, image);
		Obj.release(image);
		return 0;
	}

	/** The image of a contact of the given strength: the ridges faded towards white. */
	private static Obj pressed(BufferedImage full, double strength) {
		BufferedImage img = new BufferedImage(full.getWidth(), full.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		byte[] src = ((java.awt.image.DataBufferByte) full.getRaster().getDataBuffer()).getData();
		byte[] dst = ((java.awt.image.DataBufferByte) img.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < src.length; i++) {
			dst[i] = (byte) (255 - (int) ((255 - (src[i] & 0xff)) * strength));
		}
		return Images.image(img);
	}

	/** Shows an image to a scanner's preview handlers; an image nobody else holds is freed after. */
	private static void preview(Obj scanner, Obj image, int status) {
		image.ref();
		try {
			scanner.fire("Preview", scanner.pointer(), image.pointer(), status);
		} finally {
			image.unref();
		}
	}

	static void install() {
		Dispatcher.on("NDevicesModuleOf", c -> {
			Obj m = new Obj(Type.named("NModule", "com.pelnenor.lang.NModule"));
			m.props.put("Company", "Pelnenor");
			c.out(0, m);
			return 0;
		});
		Dispatcher.on("NModuleGetCompanyN", c -> {
			c.out(1, c.need(0).props.get("Company"));
			return 0;
		});
		// the manager
		Dispatcher.on("NDeviceManagerCreateEx", c -> {
			c.out(0, manager(ALL, false));
			return 0;
		});
		Dispatcher.on("NDeviceManagerInitialize", c -> {
			Rules.set(c.need(0), "Initialized", true);
			refresh(c.need(0));
			return 0;
		});
		Dispatcher.on("NDeviceManagerIsInitialized", c -> {
			c.out(1, c.need(0).props.get("Initialized"));
			return 0;
		});
		Dispatcher.on("NDeviceManagerSetDeviceTypes", c -> {
			Rules.set(c.need(0), "DeviceTypes", c.i(1));
			refresh(c.need(0));
			return 0;
		});
		Dispatcher.on("NDeviceManagerSetAutoPlug", c -> {
			Rules.set(c.need(0), "AutoPlug", c.b(1));
			refresh(c.need(0));
			return 0;
		});
		Dispatcher.on("NDeviceManagerGetDeviceByIdN", c -> {
			Obj m = c.need(0), found = null;
			synchronized (m) {
				for (Object v : m.list("Device")) {
					found = device((Obj) v).id.equals(c.s(1)) ? (Obj) v : found;
				}
			}
			c.out(2, found);
			return 0;
		});
		// a connection makes a stand-in device of the kind its parameters name ("Type=FingerScanner;DisplayName=...")
		Dispatcher.on("NDeviceManagerConnectToDeviceWithStringN", c -> {
			Obj m = c.need(0);
			if (!"Standin".equalsIgnoreCase(c.s(1))) {
				throw new Failure(Failure.ARGUMENT, "the native stand-in has no device plug-in named " + c.s(1));
			}
			java.util.Map<String, String> p = new java.util.HashMap<>();
			for (String pair : String.valueOf(c.s(2)).split(";")) {
				String[] kv = pair.split("=", 2);
				p.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
			}
			int kind = 0;
			for (int i = 0; i < KINDS.length; i++) {
				kind = NAMES[i].replace(" ", "").equalsIgnoreCase(p.get("Type")) ? KINDS[i] : kind;
			}
			if (kind == 0) {
				throw new Failure(Failure.ARGUMENT, "the parameters name no device type (Type=Camera, Microphone, FingerScanner, PalmScanner or IrisScanner): " + c.s(2));
			}
			Obj o = newDevice(kind, "standin:connected:" + Long.toHexString(NEXT_ID.incrementAndGet()), p.getOrDefault("DisplayName", "Connected " + NAMES[index(kind)].toLowerCase()), false);
			synchronized (m) {
				m.list("Device").add(o.ref());
			}
			changed(m, List.of(o), List.of());
			c.out(3, o);
			return 0;
		});
		Dispatcher.on("NDeviceManagerDisconnectFromDevice", c -> {
			Obj m = c.need(0), o = c.need(1);
			synchronized (m) {
				if (!m.list("Device").remove(o)) {
					throw new Failure(Failure.ARGUMENT, device(o).name + " is no device of this manager");
				}
			}
			changed(m, List.of(), new ArrayList<>(List.of(o)));
			return 0;
		});
		event("DevicesChanging");
		event("DevicesChanged");
		event("DeviceAdded");
		event("DeviceRemoved");
		event("DevicesRefreshed");
		// devices
		Dispatcher.on("NDeviceGetDisplayNameN", c -> {
			c.out(1, device(c.need(0)).name);
			return 0;
		});
		Dispatcher.on("NDeviceIsAvailable", c -> {
			Device d = device(c.need(0));
			synchronized (d) {
				c.out(1, d.available);
			}
			return 0;
		});
		// capture devices
		Dispatcher.on("NCaptureDeviceGetFormats", c -> {
			List<Object> l = new ArrayList<>(device(c.need(0)).formats);
			c.p(1).setPointer(0, l.isEmpty() ? null : NativeArrays.write(l, null));
			c.out(2, l.size());
			return 0;
		});
		Dispatcher.on("NCaptureDeviceGetCurrentFormat", c -> {
			Device d = device(c.need(0));
			synchronized (d) {
				c.out(1, d.current);
			}
			return 0;
		});
		Dispatcher.on("NCaptureDeviceSetCurrentFormat", c -> {
			Device d = device(c.need(0));
			Obj f = c.need(1);
			for (Obj x : d.formats) {
				if (Core.same(x, f)) {
					synchronized (d) {
						d.current = x;
					}
					return 0;
				}
			}
			throw new Failure(Failure.ARGUMENT, d.name + " has no format " + Core.text(f));
		});
		Dispatcher.on("NCaptureDeviceStartCapturing", c -> {
			Device d = device(c.need(0));
			synchronized (d) {
				if (!d.available) {
					throw new Failure(Failure.INVALID_OPERATION, d.name + " is not available");
				}
				if (!d.capturing) {
					d.capturing = true;
					d.count = 0;
					d.due = System.currentTimeMillis();
				}
			}
			return 0;
		});
		Dispatcher.on("NCaptureDeviceStopCapturing", c -> {
			Device d = device(c.need(0));
			synchronized (d) {
				d.capturing = false;
				d.notifyAll();
			}
			return 0;
		});
		Dispatcher.on("NCaptureDeviceIsCapturing", c -> {
			Device d = device(c.need(0));
			synchronized (d) {
				c.out(1, d.capturing);
			}
			return 0;
		});
		Dispatcher.on("NCameraGetFrame", c -> {
			Obj f = frame(device(c.need(0)));
			c.out(1, f);
			Obj.release(f);
			return 0;
		});
		Dispatcher.on("NMicrophoneGetSoundSample", c -> sound(c, -1, -1, 1));
		Dispatcher.on("NMicrophoneGetSoundSampleEx", c -> sound(c, 1, 2, 3));
		// scanners
		Dispatcher.on("NFScannerGetSupportedImpressionTypes", c -> values(c, device(c.need(0)).kind == PALM_SCANNER ? PALM_IMPRESSIONS : FINGER_IMPRESSIONS));
		Dispatcher.on("NFScannerGetSupportedPositions", c -> values(c, device(c.need(0)).kind == PALM_SCANNER ? PALM_POSITIONS : FINGER_POSITIONS));
		Dispatcher.on("NFScannerCapture", Devices::capture);
		Dispatcher.on("NFScannerCancel", c -> {
			cancel(device(c.need(0)));
			return 0;
		});
		Dispatcher.on("NFScannerAddPreview", c -> {
			Core.handler(c, "Preview", true);
			return 0;
		});
		Dispatcher.on("NFScannerRemovePreview", c -> {
			Core.handler(c, "Preview", false);
			return 0;
		});
		// a virtual camera, fed with frames by its source
		Dispatcher.on("NVirtualCameraSourceConnect", c -> {
			Obj m = c.need(0);
			Obj camera = newDevice(CAMERA, "standin:virtual-camera:" + Long.toHexString(m.address), "Virtual camera", true);
			Obj source = new Obj(Type.named("NVirtualCameraSource", "com.pelnenor.devices.virtual.NVirtualCameraSource"));
			source.props.put("Camera", camera.ref());
			synchronized (m) {
				m.list("Device").add(camera.ref());
			}
			changed(m, List.of(camera), List.of());
			c.out(1, source);
			return 0;
		});
		Dispatcher.on("NVirtualCameraSourceGetCamera", c -> {
			c.out(1, c.need(0).props.get("Camera"));
			return 0;
		});
		Dispatcher.on("NVirtualCameraSourcePushSample", c -> push(c, c.need(1).ref()));
		Dispatcher.on("NVirtualCameraSourcePushFileSample", c -> {
			BufferedImage read = ImageIO.read(new java.io.File(c.s(1)));
			if (read == null) {
				throw new Failure(Failure.FORMAT, c.s(1) + " holds no image that can be read");
			}
			BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(read, 0, 0, null);
			return push(c, Images.image(rgb).ref());
		});
		// property descriptors of plug-in devices: kept with their callbacks
		Dispatcher.on("NDevicePropertyDescriptorCreate", c -> {
			Obj p = new Obj(Type.named("NDevicePropertyDescriptor", "com.pelnenor.devices.beans.NDevicePropertyDescriptor"));
			p.props.put("Name", c.s(0));
			p.props.put("Attributes", c.i(2));
			String[] callbacks = {"GetValue", "SetValue", "ResetValue"};
			for (int i = 0; i < 3; i++) {
				if (c.o(10 + i) != null) {
					p.handlers.put(callbacks[i], new ArrayList<>(List.of(c.o(10 + i).ref())));
				}
			}
			c.out(13, p);
			return 0;
		});
	}

	/** Queues a frame (whose reference the camera takes) on a virtual camera and gives its index. */
	private static long push(Call c, Obj image) {
		Device d = device((Obj) c.need(0).props.get("Camera"));
		int index;
		synchronized (d) {
			index = d.pushes++;
			d.pushed.add(image);
			d.notifyAll();
		}
		c.out(c.last(), index);
		return 0;
	}
}
