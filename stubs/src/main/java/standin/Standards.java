package standin;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Native stand-in: the biometric data-format records (ANSI/NIST, ISO/ANSI, CBEFF, BDIF).
 * <p>
 * An ANTemplate keeps its records in the collection "Record"; a record's type is its object type
 * (ANType20Record, ...), its fields are properties kept by the general rules. An image record
 * keeps its image encoded (PNG, or the image file's bytes as given) in the property "Data" and
 * its size in "HorzLineLength" and "VertLineLength"; toNImage decodes it. Templates and records
 * are saved in the stand-in's own format ({@link Saved}). The ISO/ANSI records made from a
 * subject hold their parts as collections too: FMRecord "FingerView" (minutiae in "Minutia", in
 * the FMRMinutiaData layout), FIRecord "FingerView", FCRecord "FaceImage", IIRecord "IrisImage".
 * A Type-9 record keeps its minutiae in "Minutia" in the ANFPMinutiaData layout. Finger templates
 * are read and made in the engine's shape: an NTemplate's "Fingers" (an NFTemplate) lists its
 * NFRecords under "Record", each with Width, Height, resolutions and NFMinutiaData "Minutia".
 * A template made with transaction information starts with a Type-1 record holding it as fields.
 * A CBEFF record keeps its data block (the wrapped record's saved bytes, or the data as given)
 * under "BdbBuffer" and its header fields as properties.
 */
final class Standards {

	private static final String PKG = "com.pelnenor.biometrics.standards.";
	/** ANTemplate.VERSION_CURRENT (5.2). */
	private static final short CURRENT_VERSION = 0x0502;
	/** The versions of the standard that templates are made in: 2.0, 2.1, 3.0, 4.0, 5.0, 5.1 and 5.2. */
	private static final short[] VERSIONS = {0x0200, 0x0201, 0x0300, 0x0400, 0x0500, 0x0501, 0x0502};
	/** The record types that ANTemplate.RecordCollection adds, by number. */
	private static final int[] RECORD_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17, 20, 21, 99};
	private static final Map<Integer, Obj> RECORD_TYPE_OBJECTS = new ConcurrentHashMap<>();

	private Standards() {
	}

	private static Type type(String name, String className) {
		return Type.named(name, PKG + className);
	}

	private static Type recordType(int number) {
		for (int n : RECORD_TYPES) {
			if (n == number) {
				return type("ANType" + n + "Record", "ANType" + n + "Record");
			}
		}
		throw new Failure(Failure.ARGUMENT, "Type-" + number + " records are not supported");
	}

	/** The number of a record's type, from its type name (ANType20Record is 20). */
	private static int number(Obj record) {
		for (Type t = record.type(); t != null; t = t.base) {
			if (t.typeName.matches("ANType[0-9]+Record")) {
				return Integer.parseInt(t.typeName.replaceAll("[^0-9]", ""));
			}
		}
		throw new Failure(Failure.ARGUMENT, record + " is no record of a numbered type");
	}

	/** The ANRecordType object of a type number; one per number, kept for the program's life. */
	private static Obj recordTypeObject(int number) {
		return RECORD_TYPE_OBJECTS.computeIfAbsent(number, n -> {
			Obj o = new Obj(type("ANRecordType", "ANRecordType")).ref();
			o.props.put("Number", n);
			return o;
		});
	}

	private static Object prop(Obj o, String key) {
		synchronized (o) {
			return o.props.get(key);
		}
	}

	private static void put(Obj o, String key, Object v) {
		Object old;
		synchronized (o) {
			old = o.props.put(key, Obj.keep(v));
		}
		Obj.release(old);
	}

	/** Registers a getter that answers a property (its zero value when unset) through the last parameter. */
	private static void getter(String function, String key) {
		Dispatcher.on(function, c -> {
			Object v = prop(c.need(0), key);
			c.out(c.last(), v == null ? c.zero(c.last()) : v);
			return 0;
		});
	}

	private static void answer(String function, Object value) {
		Dispatcher.on(function, c -> {
			c.need(0);
			c.out(c.last(), value);
			return 0;
		});
	}

	// images

	static byte[] encode(BufferedImage image) {
		try {
			return Images.encode(image, "png");
		} catch (IOException e) {
			throw new Failure(Failure.IO, e.getMessage());
		}
	}

	/** Decodes image file bytes into the pixels the image part keeps (see {@link Images#decode}). */
	static BufferedImage decode(byte[] data) {
		BufferedImage read = Images.decode(data);
		if (read == null) {
			throw new Failure(Failure.FORMAT, "the image data is in no supported image format");
		}
		return read;
	}

	/** Gives an image-holding object its image: the encoded bytes under dataKey, the size under the two size keys. */
	private static void setImage(Obj o, byte[] data, String dataKey, String widthKey, String heightKey, boolean shortSize) {
		BufferedImage image = decode(data);
		put(o, dataKey, Io.buffer(data));
		put(o, widthKey, shortSize ? (Object) (short) image.getWidth() : (Object) image.getWidth());
		put(o, heightKey, shortSize ? (Object) (short) image.getHeight() : (Object) image.getHeight());
	}

	private static Obj toNImage(Obj o, String dataKey) {
		Object data = prop(o, dataKey);
		if (!(data instanceof Obj buffer)) {
			throw new Failure(Failure.INVALID_OPERATION, o + " holds no image");
		}
		return Images.image(decode(Io.bytes(buffer).get()));
	}

	/** The image functions of a record kind whose image is kept under "Data" with the line lengths. */
	private static void imageRecord(String prefix, String width, String height) {
		getter(prefix + "Get" + width, "HorzLineLength");
		getter(prefix + "Get" + height, "VertLineLength");
		Dispatcher.Handler toImage = c -> {
			c.out(c.last(), toNImage(c.need(0), "Data"));
			return 0;
		};
		Dispatcher.on(prefix + "ToNImage", toImage);
	}

	// ANSI/NIST templates and records

	private static Obj newRecord(Obj template, int number) {
		Obj r = new Obj(recordType(number));
		r.props.put("Idc", 0);
		synchronized (template) {
			template.list("Record").add(r.ref());
		}
		r.owner = template;
		return r;
	}

	/**
	 * ANTemplateAddTypeNRecord and its variants: a new record of type N, appended. An image
	 * argument (NImage) or image buffer (NBuffer) gives the record its image; the last string
	 * argument is the source agency.
	 */
	private static long addRecord(Call c, int number) {
		Obj t = c.need(0);
		Obj image = null, buffer = null;
		String src = null;
		for (int k = 1; k < c.last(); k++) {
			if (c.kinds[k] == Call.Kind.OBJECT && c.o(k) != null) {
				Obj o = c.o(k);
				if (o.data instanceof Io.Bytes) {
					buffer = o;
				} else if (o.data instanceof BufferedImage) {
					image = o;
				}
			} else if (c.kinds[k] == Call.Kind.STRING) {
				src = c.s(k);
			}
		}
		byte[] data = buffer != null ? Io.bytes(buffer).get() : image != null ? encode(Images.pixels(image)) : null;
		if (data != null) {
			decode(data);
		}
		Obj r = newRecord(t, number);
		if (data != null) {
			setImage(r, data, "Data", "HorzLineLength", "VertLineLength", false);
		}
		if (src != null) {
			r.props.put("SourceAgency", src);
		}
		// the image's resolution: 500 pixels an inch
		if (data != null && number >= 3 && number <= 6) {
			r.props.put("ImageResolution", 19685);
		} else if (data != null && number >= 13 && number <= 15) {
			r.props.put("ScaleUnits", 1);
			r.props.put("HorzPixelScale", RESOLUTION);
			r.props.put("VertPixelScale", RESOLUTION);
		}
		c.out(c.last(), r);
		return 0;
	}

	private static Obj createTemplate(short version) {
		Obj t = new Obj(type("ANTemplate", "ANTemplate"));
		t.props.put("Version", version);
		return t;
	}

	/**
	 * A template with its Type-1 record, from the arguments from k on: the version (where a short
	 * is given there, else the current one), then the type of transaction (field 1.004),
	 * destination agency (1.007), originating agency (1.008) and control number (1.009); the
	 * version is field 1.002, as four digits (0502 for 5.2).
	 */
	private static Obj transaction(Call c, int k) {
		short version = c.kinds[k] == Call.Kind.SHORT ? (short) c.l(k++) : CURRENT_VERSION;
		Obj t = createTemplate(version);
		Obj r = newRecord(t, 1);
		String[] values = {String.format("%02d%02d", version >> 8, version & 0xff), c.s(k), c.s(k + 1), c.s(k + 2), c.s(k + 3)};
		int[] numbers = {2, 4, 7, 8, 9};
		for (int i = 0; i < numbers.length; i++) {
			Obj f = new Obj(type("ANField", "ANField"));
			f.props.put("Number", numbers[i]);
			f.props.put("Value", values[i]);
			r.list("Field").add(f.ref());
			f.owner = r;
		}
		return t;
	}

	/** Gives the template a Type-9 record of each finger record (NFRecord) found under from. */
	private static Obj withFingers(Obj template, Obj from) {
		for (Obj f : find(from, "NFRecord")) {
			type9(template, minutiae(f, false), resolution(f));
		}
		return template;
	}

	private static Obj readTemplate(String fileName) {
		try {
			return Saved.load(new ByteArrayInputStream(Files.readAllBytes(Paths.get(fileName))), type("ANTemplate", "ANTemplate"));
		} catch (java.io.EOFException e) {
			throw new Failure(Failure.FORMAT, fileName + " is cut short");
		} catch (IOException e) {
			throw new Failure(Failure.IO, fileName + ": " + e);
		}
	}

	/** A file format (ANFileFormatData: two string handles) kept as the properties FileType and DecodingInstructions. */
	private static void fileFormat(String prefix) {
		Dispatcher.on(prefix + "N", c -> {
			put(c.need(0), "FileType", c.s(1));
			put(c.need(0), "DecodingInstructions", c.s(2));
			return 0;
		});
		Dispatcher.on(prefix + "Ex", c -> {
			Pointer p = c.p(1);
			put(c.need(0), "FileType", text(p.getPointer(0)));
			put(c.need(0), "DecodingInstructions", text(p.getPointer(Native.POINTER_SIZE)));
			return 0;
		});
		String get = prefix.replace("Set", "Get");
		getter(get + "FileTypeN", "FileType");
		getter(get + "DecodingInstructionsN", "DecodingInstructions");
		Dispatcher.on(get, c -> {
			Obj o = c.need(0);
			Object fileType = prop(o, "FileType");
			if (fileType != null) {
				writeFileFormat(c.p(1), (String) fileType, (String) prop(o, "DecodingInstructions"));
			}
			c.out(2, fileType != null);
			return 0;
		});
	}

	private static String text(Pointer handle) {
		return handle == null ? null : (String) Obj.get(Pointer.nativeValue(handle)).data;
	}

	private static void writeFileFormat(Pointer p, String fileType, String decodingInstructions) {
		p.setPointer(0, fileType == null ? null : Obj.string(fileType).ref().pointer());
		p.setPointer(Native.POINTER_SIZE, decodingInstructions == null ? null : Obj.string(decodingInstructions).ref().pointer());
	}

	// ISO/ANSI records made from a subject

	/** The objects of a type found in the properties and collections under root, depth first. */
	private static List<Obj> find(Obj root, String typeName) {
		List<Obj> found = new ArrayList<>();
		find(root, typeName, found, new IdentityHashMap<>());
		return found;
	}

	private static void find(Object v, String typeName, List<Obj> found, Map<Obj, Obj> seen) {
		if (!(v instanceof Obj o) || o instanceof Type || seen.put(o, o) != null) {
			return;
		}
		if (o.type().isA(typeName)) {
			found.add(o);
			return;
		}
		List<Object> inside = new ArrayList<>();
		synchronized (o) {
			inside.addAll(o.props.values());
			o.lists.values().forEach(inside::addAll);
		}
		if (o.data instanceof Values.Val x) {
			inside.add(x.value());
		}
		for (Object i : inside) {
			find(i, typeName, found, seen);
		}
	}

	private static byte[] bytes(Object v, int size) {
		byte[] b = new byte[size];
		if (v instanceof byte[] x) {
			System.arraycopy(x, 0, b, 0, Math.min(size, x.length));
		}
		return b;
	}

	/**
	 * NSubjectToFMRecordEx: an FMRecord with one finger view per finger record (NFRecord) of the
	 * subject's templates. A minutia keeps x, y, type and quality; its angle (256 units a turn)
	 * becomes the standard's unit: ISO 256 a turn, ANSI 2 degrees.
	 */
	private static long toFMRecord(Call c) {
		Obj subject = c.need(0);
		int standard = c.i(1);
		short version = (short) c.l(2);
		List<Obj> fingers = find(subject, "NFRecord");
		if (fingers.isEmpty()) {
			throw new Failure(Failure.INVALID_OPERATION, "the subject holds no finger template");
		}
		Obj record = new Obj(type("FMRecord", "FMRecord"));
		record.props.put("Standard", standard);
		record.props.put("Version", version);
		for (Obj f : fingers) {
			Obj view = new Obj(type("FmrFingerView", "FMRFingerView"));
			view.props.put("Version", version);
			Object w = prop(f, "Width"), h = prop(f, "Height");
			view.props.put("SizeX", w == null ? 0 : w);
			view.props.put("SizeY", h == null ? 0 : h);
			List<Object> minutiae;
			synchronized (f) {
				minutiae = new ArrayList<>(f.list("Minutia"));
			}
			for (Object m : minutiae) {
				byte[] b = bytes(m, 12);
				int angle = b[8] & 0xff;
				if (standard == 0) {
					b[8] = (byte) (Math.round(angle * 180 / 256.0) % 180);
				}
				b[10] = 0;
				b[11] = 0;
				view.list("Minutia").add(b);
			}
			record.list("FingerView").add(view.ref());
			view.owner = record;
		}
		record.props.put("SizeX", ((Obj) record.list("FingerView").get(0)).props.get("SizeX"));
		record.props.put("SizeY", ((Obj) record.list("FingerView").get(0)).props.get("SizeY"));
		c.out(c.last(), record);
		return 0;
	}

	// finger minutiae: Type-9 records (positions in 0.01 mm, theta in degrees) and NFRecords (pixels, 256 angle units a turn)

	private static final int RESOLUTION = 500;

	/** The minutiae of an NFRecord or FMR finger view as {x, y, type, angle (256 a turn), quality}; ANSI angles are in 2 degrees. */
	private static List<int[]> minutiae(Obj o, boolean ansi) {
		List<int[]> l = new ArrayList<>();
		synchronized (o) {
			for (Object m : o.list("Minutia")) {
				java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(bytes(m, 12)).order(java.nio.ByteOrder.nativeOrder());
				int angle = b.get(8) & 0xff;
				l.add(new int[] {b.getShort(0), b.getShort(2), b.getInt(4), ansi ? Math.round(angle * 512 / 360f) % 256 : angle, b.get(9)});
			}
		}
		return l;
	}

	/** A Type-9 record of the minutiae, appended to the template. */
	private static Obj type9(Obj template, List<int[]> minutiae, int resolution) {
		Obj r = newRecord(template, 9);
		r.props.put("MinutiaFormat", true);
		for (int[] m : minutiae) {
			r.list("Minutia").add(java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.nativeOrder())
					.putInt(Math.round(m[0] * 2540f / resolution)).putInt(Math.round(m[1] * 2540f / resolution))
					.putShort((short) (Math.round(m[3] * 360 / 256f) % 360)).put((byte) m[4]).put((byte) 0).putInt(m[2]).array());
		}
		return r;
	}

	/** A Type-9 record of the minutiae of an FMRecord's finger view, appended to the template. */
	private static Obj type9(Obj template, Obj fm, int index) {
		Obj view;
		synchronized (fm) {
			List<Object> views = fm.list("FingerView");
			if (index >= views.size()) {
				throw new Failure(Failure.INDEX_OUT_OF_RANGE, "finger view " + index + " is out of range 0.." + views.size());
			}
			view = (Obj) views.get(index);
		}
		Obj r = type9(template, minutiae(view, Integer.valueOf(0).equals(prop(fm, "Standard"))), RESOLUTION);
		r.props.put("FMRecordBuffer", Io.buffer(Saved.save(fm)).ref());
		return r;
	}

	/** An NFRecord of a Type-9 record's minutiae, at the resolution of 500 ppi. */
	private static Obj nfRecord(Obj type9) {
		Obj r = new Obj(Type.named("NFRecord", "com.pelnenor.biometrics.NFRecord"));
		int width = 0, height = 0;
		synchronized (type9) {
			for (Object m : type9.list("Minutia")) {
				java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(bytes(m, 16)).order(java.nio.ByteOrder.nativeOrder());
				int x = Math.round(b.getInt(0) * RESOLUTION / 2540f), y = Math.round(b.getInt(4) * RESOLUTION / 2540f);
				width = Math.max(width, x + 1);
				height = Math.max(height, y + 1);
				r.list("Minutia").add(java.nio.ByteBuffer.allocate(12).order(java.nio.ByteOrder.nativeOrder()).putShort((short) x)
						.putShort((short) y).putInt(b.getInt(12)).put((byte) Math.round(b.getShort(8) * 256 / 360f)).put(b.get(10)).array());
			}
		}
		r.props.put("Width", width);
		r.props.put("Height", height);
		r.props.put("HorzResolution", RESOLUTION);
		r.props.put("VertResolution", RESOLUTION);
		return r;
	}

	/** ANTemplateToNTemplate: an NTemplate whose finger part holds an NFRecord for each Type-9 record. */
	private static Obj toNTemplate(Obj template) {
		Obj fingers = new Obj(Type.named("NFTemplate", "com.pelnenor.biometrics.NFTemplate"));
		List<Object> records;
		synchronized (template) {
			records = new ArrayList<>(template.list("Record"));
		}
		for (Object r : records) {
			if (number((Obj) r) == 9) {
				Obj f = nfRecord((Obj) r);
				fingers.list("Record").add(f.ref());
				f.owner = fingers;
			}
		}
		Obj t = new Obj(Type.named("NTemplate", "com.pelnenor.biometrics.NTemplate"));
		if (!fingers.list("Record").isEmpty()) {
			t.props.put("Fingers", fingers.ref());
			fingers.owner = t;
		}
		return t;
	}

	private static int resolution(Obj nfRecord) {
		return prop(nfRecord, "HorzResolution") instanceof Integer i && i > 0 ? i : RESOLUTION;
	}

	/** The images of a subject's biometrics of one kind (NFinger, NFace, NIris): their Image properties. */
	private static List<Obj> images(Obj subject, String kind) {
		List<Obj> images = new ArrayList<>();
		for (Obj b : find(subject, kind)) {
			if (prop(b, "Image") instanceof Obj image && image.data instanceof BufferedImage) {
				images.add(image);
			}
		}
		if (images.isEmpty()) {
			throw new Failure(Failure.INVALID_OPERATION, "the subject holds no " + kind.substring(1).toLowerCase() + " image");
		}
		return images;
	}

	/** NSubjectToFIRecord, NSubjectToFCRecord, NSubjectToIIRecord: a record with one part per image of the subject's biometrics. */
	private static void imageRecordOf(String function, String kind, String record, String partType, String partClass, String item,
			String dataKey, String widthKey, String heightKey, boolean shortSize) {
		Dispatcher.on(function, c -> {
			Obj r = new Obj(type(record, record));
			r.props.put("Standard", c.i(1));
			r.props.put("Version", (short) c.l(2));
			for (Obj image : images(c.need(0), kind)) {
				Obj part = new Obj(type(partType, partClass));
				part.props.put("Standard", c.i(1));
				part.props.put("Version", (short) c.l(2));
				setImage(part, encode(Images.pixels(image)), dataKey, widthKey, heightKey, shortSize);
				r.list(item).add(part.ref());
				part.owner = r;
			}
			c.out(c.last(), r);
			return 0;
		});
	}

	/**
	 * NSubjectSetTemplateAN: the subject gets a finger for each finger image record (Type-3 to 6,
	 * 13 to 15), a face for each Type-10 record and an iris for each Type-17 record of the
	 * template, each with the record's image.
	 */
	private static long setTemplateAN(Call c) {
		Obj subject = c.need(0);
		List<Object> records;
		synchronized (c.need(1)) {
			records = new ArrayList<>(c.need(1).list("Record"));
		}
		for (Object x : records) {
			Obj r = (Obj) x;
			int n = number(r);
			String kind = n >= 3 && n <= 6 || n >= 13 && n <= 15 ? "Finger" : n == 10 ? "Face" : n == 17 ? "Iris" : null;
			if (kind == null || !(prop(r, "Data") instanceof Obj data)) {
				continue;
			}
			Obj b = new Obj(Type.named("N" + kind, "com.pelnenor.biometrics.N" + kind));
			b.props.put("Image", Images.image(decode(Io.bytes(data).get())).ref());
			synchronized (subject) {
				subject.list(kind).add(b.ref());
			}
			Core.ownerChanged(subject, b, subject);
			Core.collectionChanged(subject, kind, 0, List.of(b), List.of());
		}
		return 0;
	}

	static void install() {
		// templates
		Dispatcher.Handler create = c -> {
			c.out(c.last(), createTemplate(c.kinds[0] == Call.Kind.SHORT ? (short) c.l(0) : CURRENT_VERSION));
			return 0;
		};
		Dispatcher.on("ANTemplateCreate", create);
		Dispatcher.on("ANTemplateCreateEx", create);
		Dispatcher.on("ANTemplateCreateEx2", create);
		Dispatcher.Handler withTransaction = c -> {
			c.out(c.last(), transaction(c, 0));
			return 0;
		};
		Dispatcher.on("ANTemplateCreateWithTransactionInformationN", withTransaction);
		Dispatcher.on("ANTemplateCreateWithTransactionInformationExN", withTransaction);
		Dispatcher.on("ANTemplateGetVersionsEx", c -> {
			for (int i = 0; c.p(0) != null && i < Math.min(c.i(1), VERSIONS.length); i++) {
				c.p(0).setShort(2L * i, VERSIONS[i]);
			}
			return VERSIONS.length;
		});
		Dispatcher.on("ANTemplateIsVersionSupported", c -> {
			boolean supported = false;
			for (short v : VERSIONS) {
				supported |= v == (short) c.l(0);
			}
			c.out(1, supported);
			return 0;
		});
		Dispatcher.Handler fromFile = c -> {
			c.out(c.last(), readTemplate(c.s(0)));
			return 0;
		};
		Dispatcher.on("ANTemplateCreateFromFileExN", fromFile);
		Dispatcher.on("ANTemplateCreateFromFileEx2N", fromFile);
		Dispatcher.on("ANTemplateSaveToMemoryN", c -> {
			c.out(3, Io.buffer(Saved.save(c.need(0))));
			return 0;
		});
		Dispatcher.on("ANTemplateSaveToFileExN", c -> {
			byte[] b = Saved.save(c.need(0));
			try {
				Files.write(Paths.get(c.s(1)), b);
			} catch (IOException e) {
				throw new Failure(Failure.IO, c.s(1) + ": " + e);
			}
			return 0;
		});
		answer("ANTemplateIsValidated", true);
		answer("ANTemplateCheckValidity", true);
		for (int n : RECORD_TYPES) {
			for (String variant : new String[] {"", "FromNImage", "FromImageDataN", "FromNImageN"}) {
				Dispatcher.on("ANTemplateAddType" + n + "Record" + variant, c -> addRecord(c, n));
			}
		}
		Dispatcher.on("ANTemplateAddRecord", c -> {
			Object n = prop(c.need(1), "Number");
			if (n == null) {
				throw new Failure(Failure.ARGUMENT, c.o(1) + " is no record type");
			}
			Obj r = newRecord(c.need(0), (Integer) n);
			c.out(2, r);
			return 0;
		});
		// finger minutiae
		Dispatcher.Handler fromNF = c -> {
			int k = c.kinds[1] == Call.Kind.BOOL ? 2 : 1;
			c.out(c.last(), type9(c.need(0), minutiae(c.need(k), false), resolution(c.need(k))));
			return 0;
		};
		Dispatcher.on("ANTemplateAddType9RecordFromNFRecord", fromNF);
		Dispatcher.on("ANTemplateAddType9RecordFromNFRecordEx", fromNF);
		Dispatcher.on("ANTemplateAddType9RecordFromFMRecord", c -> {
			c.out(c.last(), type9(c.need(0), c.need(1), c.i(2)));
			return 0;
		});
		Dispatcher.on("ANTemplateToNTemplate", c -> {
			c.out(c.last(), toNTemplate(c.need(0)));
			return 0;
		});
		Dispatcher.on("ANTemplateCreateFromNTemplateExN", c -> {
			c.out(c.last(), withFingers(transaction(c, 0), c.need(6)));
			return 0;
		});
		Dispatcher.on("NSubjectToANTemplateN", c -> {
			c.out(c.last(), withFingers(transaction(c, 1), c.need(0)));
			return 0;
		});
		Dispatcher.on("ANTemplateCreateFromFMRecordN", c -> {
			Obj t = transaction(c, 0), fm = c.need(5);
			int views;
			synchronized (fm) {
				views = fm.list("FingerView").size();
			}
			for (int i = 0; i < views; i++) {
				type9(t, fm, i);
			}
			c.out(c.last(), t);
			return 0;
		});
		getter("ANFImageBinaryRecordGetImageResolution", "ImageResolution");
		for (String p : new String[] {"ScaleUnits", "HorzPixelScale", "VertPixelScale"}) {
			getter("ANFPImageAsciiBinaryRecordGet" + p, p);
		}
		// angles: ISO 256 units a turn, ANSI 2 degrees a unit
		Dispatcher.on("BdifAngleToDegrees", c -> Float.floatToIntBits(degrees(c.i(0), c.i(1))));
		Dispatcher.on("BdifAngleToRadians", c -> Double.doubleToLongBits(Math.toRadians(degrees(c.i(0), c.i(1)))));
		Dispatcher.on("BdifAngleFromDegrees", c -> (long) fromDegrees(c.f(0), c.i(1)));
		Dispatcher.on("BdifAngleFromRadians", c -> (long) fromDegrees(Math.toDegrees(c.d(0)), c.i(1)));
		getter("ANType9RecordGetMinutiaFormat", "MinutiaFormat");
		getter("ANType9RecordGetImpressionType", "ImpressionType");
		getter("ANType9RecordGetFMRecordBuffer", "FMRecordBuffer");
		// records
		answer("ANRecordIsValidated", true);
		answer("ANRecordCheckValidity", true);
		Dispatcher.on("ANRecordGetRecordTypeEx", c -> {
			c.out(1, recordTypeObject(number(c.need(0))));
			return 0;
		});
		Dispatcher.on("ANRecordGetVersion", c -> {
			Obj r = c.need(0);
			Object v = r.owner == null ? null : prop(r.owner, "Version");
			c.out(1, v == null ? CURRENT_VERSION : v);
			return 0;
		});
		Dispatcher.on("ANRecordGetLength", c -> {
			c.out(1, (long) Saved.save(c.need(0)).length);
			return 0;
		});
		Dispatcher.on("ANRecordTypeGetType99", c -> {
			c.out(0, recordTypeObject(99));
			return 0;
		});
		getter("ANRecordTypeGetNumber", "Number");
		// fields: objects with a number and a value, in the record's collection "Field"
		Dispatcher.Handler addField = c -> {
			Obj r = c.need(0);
			boolean insert = c.name.startsWith("ANRecordInsert");
			int at = insert ? 1 : 0;
			Obj f = new Obj(type("ANField", "ANField"));
			f.props.put("Number", c.i(at + 1));
			f.props.put("Value", c.s(c.kinds[at + 3] == Call.Kind.STRING ? at + 3 : at + 2));
			if (c.kinds[at + 3] == Call.Kind.STRING) {
				f.props.put("Name", c.s(at + 2));
			}
			int index;
			synchronized (r) {
				List<Object> l = r.list("Field");
				index = insert ? c.i(1) : l.size();
				if (index < 0 || index > l.size()) {
					throw new Failure(Failure.INDEX_OUT_OF_RANGE, "index " + index + " is out of range 0.." + l.size());
				}
				l.add(index, f.ref());
			}
			f.owner = r;
			for (int k = 1; k < c.count(); k++) {
				if (c.kinds[k] == Call.Kind.OUT_INT) {
					c.out(k, index);
				}
			}
			c.out(c.last(), f);
			return 0;
		};
		for (String f : new String[] {"ANRecordAddFieldN", "ANRecordAddFieldExN", "ANRecordInsertFieldN", "ANRecordInsertFieldExN"}) {
			Dispatcher.on(f, addField);
		}
		Dispatcher.on("ANRecordGetFieldIndexByNumber", c -> {
			c.out(2, fieldIndex(c.need(0), c.i(1)));
			return 0;
		});
		Dispatcher.on("ANRecordGetFieldByNumberEx", c -> {
			Obj r = c.need(0);
			int i = fieldIndex(r, c.i(1));
			synchronized (r) {
				c.out(2, i < 0 ? null : r.list("Field").get(i));
			}
			return 0;
		});
		getter("ANFieldGetNumber", "Number");
		// image records
		imageRecord("ANImageAsciiBinaryRecord", "HorzLineLength", "VertLineLength");
		imageRecord("ANImageBinaryRecord", "HorzLineLength", "VertLineLength");
		imageRecord("FirFingerView", "HorzLineLength", "VertLineLength");
		imageRecord("FcrFaceImage", "Width", "Height");
		fileFormat("ANType20RecordSetSourceRepresentationFormat");
		fileFormat("ANType21RecordSetAssociatedContextFormat");
		Dispatcher.on("ANFileFormatCreateN", c -> {
			writeFileFormat(c.p(2), c.s(0), c.s(1));
			return 0;
		});
		Dispatcher.on("ANFileFormatDispose", c -> {
			for (int k = 0; k < 2; k++) {
				Pointer h = c.p(0).getPointer((long) k * Native.POINTER_SIZE);
				if (h != null) {
					Obj.get(Pointer.nativeValue(h)).unref();
					c.p(0).setPointer((long) k * Native.POINTER_SIZE, null);
				}
			}
			return 0;
		});
		// ISO/ANSI records
		Dispatcher.on("NSubjectSetTemplateAN", Standards::setTemplateAN);
		Dispatcher.on("NSubjectToFMRecordEx", Standards::toFMRecord);
		for (String f : new String[] {"FMRecordGetStandard", "FMRecordGetSizeX", "FMRecordGetSizeY", "FmrFingerViewGetVersion",
				"FmrFingerViewGetSizeX", "FmrFingerViewGetSizeY"}) {
			getter(f, f.replaceFirst("^(FMRecord|FmrFingerView)Get", ""));
		}
		answer("FmrFingerViewGetHasFourNeighborRidgeCounts", false);
		answer("FmrFingerViewGetHasEightNeighborRidgeCounts", false);
		imageRecordOf("NSubjectToFIRecord", "NFinger", "FIRecord", "FirFingerView", "FIRFingerView", "FingerView", "Data",
				"HorzLineLength", "VertLineLength", false);
		imageRecordOf("NSubjectToFCRecord", "NFace", "FCRecord", "FcrFaceImage", "FCRFaceImage", "FaceImage", "Data",
				"HorzLineLength", "VertLineLength", false);
		imageRecordOf("NSubjectToIIRecord", "NIris", "IIRecord", "IirIrisImage", "IIRIrisImage", "IrisImage", "ImageData",
				"ImageWidth", "ImageHeight", true);
		// iris images: the image kept encoded in ImageData, its size in ImageWidth and ImageHeight
		Dispatcher.on("IirIrisImageCreateEx", c -> {
			Obj o = new Obj(type("IirIrisImage", "IIRIrisImage"));
			o.props.put("Standard", c.i(0));
			o.props.put("Version", (short) c.l(1));
			c.out(2, o);
			return 0;
		});
		getter("IirIrisImageGetStandard", "Standard");
		getter("IirIrisImageGetVersion", "Version");
		Dispatcher.on("IirIrisImageSetImage", c -> {
			setImage(c.need(0), encode(Images.pixels(c.need(2))), "ImageData", "ImageWidth", "ImageHeight", true);
			return 0;
		});
		Dispatcher.on("IirIrisImageToNImage", c -> {
			c.out(2, toNImage(c.need(0), "ImageData"));
			return 0;
		});
		// CBEFF records
		Dispatcher.on("CbeffRecordCreate", c -> {
			c.out(1, cbeff(c.i(0), 0, null));
			return 0;
		});
		Dispatcher.on("CbeffRecordCreateFromDataNEx", c -> {
			c.out(4, cbeff(c.i(2), c.i(0), Io.bytes(c.need(1)).get()));
			return 0;
		});
		for (String f : new String[] {"IIRecordEx", "FCRecordEx", "FIRecordEx", "FMRecordEx", "FMCRecord", "ANTemplateEx", "ANRecord"}) {
			Dispatcher.on("CbeffRecordCreateFrom" + f, Standards::cbeffOf);
		}
		for (String p : new String[] {"PatronFormat", "CbeffVersion", "PatronHeaderVersion"}) {
			getter("CbeffRecordGet" + p, p);
		}
		Dispatcher.on("CbeffRecordToBerTlv", Standards::cbeffToBerTlv);
		Dispatcher.on("IIRecordGetRawImageWidth", c -> rawSize(c, "ImageWidth"));
		Dispatcher.on("IIRecordGetRawImageHeight", c -> rawSize(c, "ImageHeight"));
	}

	// CBEFF records: a biometric data block (BdbBuffer) with its format and the header fields kept as properties

	/** CBEFF and patron header version 1.1. */
	private static final byte CBEFF_VERSION = 0x11;
	/** The biometric type, and the ISO and ANSI BDB format types, of the records that CBEFF records wrap. */
	private static final Map<String, int[]> CBEFF_KINDS = Map.of("FMRecord", new int[] {0x08, 0x0001, 0x0201},
			"FIRecord", new int[] {0x08, 0x0007, 0x0401}, "FCRecord", new int[] {0x02, 0x0008, 0x0501},
			"IIRecord", new int[] {0x10, 0x0009, 0x0601});
	/** The BDB format owners ISO/IEC JTC 1 SC 37 and INCITS TC M1. */
	private static final int ISO_OWNER = 257, ANSI_OWNER = 27;

	private static Obj cbeff(int patronFormat, int bdbFormat, byte[] data) {
		Obj r = new Obj(type("CbeffRecord", "CBEFFRecord"));
		r.props.put("PatronFormat", patronFormat);
		r.props.put("CbeffVersion", CBEFF_VERSION);
		r.props.put("PatronHeaderVersion", CBEFF_VERSION);
		r.props.put("BdbFormat", bdbFormat);
		if (data != null) {
			r.props.put("BdbBuffer", Io.buffer(data).ref());
		}
		return r;
	}

	/** A CBEFF record of a record or template (the first argument): its saved bytes, its format and biometric type. */
	private static long cbeffOf(Call c) {
		Obj source = c.need(0);
		int[] kind = CBEFF_KINDS.get(source.type().typeName);
		boolean ansi = Integer.valueOf(0).equals(prop(source, "Standard"));
		Obj r = cbeff(c.i(1), kind == null ? 0 : ansi ? ANSI_OWNER << 16 | kind[2] : ISO_OWNER << 16 | kind[1], Saved.save(source));
		if (kind != null) {
			r.props.put("BiometricType", kind[0]);
		}
		c.out(c.last(), r);
		return 0;
	}

	/**
	 * CbeffRecordToBerTlv: the biometric information template of ISO/IEC 7816-11 (7F60), with
	 * its header (A1: patron header version 80, biometric type 81, subtype 82, format owner 87
	 * and type 88) and the data block (5F2E).
	 */
	private static long cbeffToBerTlv(Call c) {
		Obj r = c.need(0);
		int format = ((Number) prop(r, "BdbFormat")).intValue();
		Object type = prop(r, "BiometricType"), subType = prop(r, "BiometricSubType"), data = prop(r, "BdbBuffer");
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.writeBytes(BerTlv.encode(0x80, new byte[] {CBEFF_VERSION >> 4, CBEFF_VERSION & 0xf}));
		int t = type == null ? 0 : (Integer) type;
		header.writeBytes(BerTlv.encode(0x81, new byte[] {(byte) (t >> 16), (byte) (t >> 8), (byte) t}));
		if (subType != null) {
			header.writeBytes(BerTlv.encode(0x82, new byte[] {((Number) subType).byteValue()}));
		}
		header.writeBytes(BerTlv.encode(0x87, new byte[] {(byte) (format >> 24), (byte) (format >> 16)}));
		header.writeBytes(BerTlv.encode(0x88, new byte[] {(byte) (format >> 8), (byte) format}));
		ByteArrayOutputStream bit = new ByteArrayOutputStream();
		bit.writeBytes(BerTlv.encode(0xA1, header.toByteArray()));
		bit.writeBytes(BerTlv.encode(0x5F2E, data instanceof Obj b ? Io.bytes(b).get() : new byte[0]));
		c.out(c.last(), BerTlv.object(BerTlv.encode(0x7F60, bit.toByteArray())));
		return 0;
	}

	private static float degrees(int value, int standard) {
		return standard == 0 ? value * 2f : value * 360f / 256;
	}

	private static int fromDegrees(double degrees, int standard) {
		double d = ((degrees % 360) + 360) % 360;
		return standard == 0 ? (int) Math.round(d / 2) % 180 : (int) Math.round(d * 256 / 360) % 256;
	}

	/** The raw image size of an iris record: that of its first iris image. */
	private static long rawSize(Call c, String key) {
		Obj r = c.need(0);
		Object v = null;
		synchronized (r) {
			if (!r.list("IrisImage").isEmpty()) {
				v = prop((Obj) r.list("IrisImage").get(0), key);
			}
		}
		c.out(1, v == null ? 0 : ((Number) v).intValue());
		return 0;
	}

	private static int fieldIndex(Obj r, int number) {
		synchronized (r) {
			List<Object> l = r.list("Field");
			for (int i = 0; i < l.size(); i++) {
				if (Integer.valueOf(number).equals(((Obj) l.get(i)).props.get("Number"))) {
					return i;
				}
			}
		}
		return -1;
	}
}
