package standin;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Native stand-in: the current API's engine (NBiometricEngine, and NBiometricClient, which is
 * one): templates made for a subject from its biometrics' images and sounds, the gallery
 * (enroll, identify, verify, get, update, delete, clear, count, list), tasks (NBiometricTask),
 * asynchronous operations (NAsyncOperation) and the read-only properties of subjects, samples,
 * attributes, tasks and matching results. Extraction and matching are the older API's
 * ({@link Engine}).
 * <p>
 * Template creation gives each sample an attributes object (NFAttributes, NLAttributes,
 * NEAttributes, NSAttributes) holding its record and what the views draw, and the subject an
 * NTemplate of all the records. The gallery is an SQLite database (through sqlite-jdbc): the file
 * of the client's NSQLiteBiometricConnection, else one in memory for each engine, whose
 * connection is the data of the connection object or of the engine. It keeps each enrolled
 * subject's id and saved template (the stand-in's own format).
 */
final class Client {

	private Client() {
	}

	/** NBiometricStatus values. */
	static final int NONE = 0, OK = 1, BAD_OBJECT = 4, MATCH_NOT_FOUND = 5, DUPLICATE_FOUND = 6, ID_NOT_FOUND = 7;

	/** NBiometricOperation flags. */
	private static final int CREATE_TEMPLATE = 0x2, ENROLL = 0x4, ENROLL_WITH_DUPLICATE_CHECK = 0x8, IDENTIFY = 0x10, VERIFY = 0x20,
			GET = 0x40, UPDATE = 0x80, DELETE = 0x100, CLEAR = 0x200, KNOWN = 0x3fe;

	/** A subject's sample lists, and for each the NTemplate part and its type that get the records. */
	private static final String[] SAMPLES = {"Finger", "Face", "Iris", "Palm", "Voice"};
	private static final String[] PARTS = {"Fingers", "Faces", "Irises", "Palms", "Voices"};
	private static final String[] PART_TYPES = {"NFTemplate", "NLTemplate", "NETemplate", "NFTemplate", "NSTemplate"};
	private static final String[] ATTRIBUTES = {"NFAttributes", "NLAttributes", "NEAttributes", "NFAttributes", "NSAttributes"};

	static Type type(String name) {
		return Type.named(name, "com.pelnenor.biometrics." + name);
	}

	private static Object prop(Obj o, String key) {
		synchronized (o) {
			return o.props.get(key);
		}
	}

	private static List<Object> items(Obj o, String list) {
		synchronized (o) {
			return new ArrayList<>(o.list(list));
		}
	}

	private static int status(Obj o, int status) {
		Rules.set(o, "Status", status);
		return status;
	}

	// template creation

	/** The native bytes of points (NPointData). */
	private static byte[] point(Point p) {
		return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(p.x).putInt(p.y).array();
	}

	/** The attributes of what extraction finds in a sample of kind k, with its record; null when it finds none. */
	private static Obj extract(Obj sample, int k) {
		Object source = prop(sample, k == 4 ? "SoundBuffer" : "Image");
		if (!(source instanceof Obj s)) {
			return null;
		}
		Object position = prop(sample, "Position");
		int pos = position instanceof Integer p ? p : 0;
		Obj a = new Obj(type(ATTRIBUTES[k])), record;
		if (k == 4) {
			Object phrase = prop(sample, "PhraseId");
			record = Engine.extractVoice(Sound.samples(s), phrase instanceof Integer p ? p : 0);
			a.props.put("PhraseId", phrase instanceof Integer p ? p : 0);
			a.props.put("VoiceDetected", record != null);
			a.props.put("SoundLevel", Engine.soundLevel(Sound.samples(s)));
		} else if (k == 1) {
			record = Engine.extractFace(Images.pixels(s), a);
		} else if (k == 2) {
			Features.Iris iris = Engine.findIris(Images.pixels(s));
			record = iris == null ? null : Engine.irisRecord(iris, pos);
			a.props.put("Position", pos);
			for (int b = 0; iris != null && b < 2; b++) {
				a.props.put(b == 0 ? "InnerBoundaryAvailable" : "OuterBoundaryAvailable", true);
				for (Point p : iris.boundary(b == 0 ? iris.pupil() : iris.outer())) {
					a.list(b == 0 ? "InnerBoundaryPoint" : "OuterBoundaryPoint").add(point(p));
				}
			}
		} else {
			record = Engine.extractFinger(Images.pixels(s), pos, 0);
			a.props.put("Position", pos);
			a.props.put("ImpressionType", 0);
		}
		if (record == null) {
			a.ref().unref();
			return null;
		}
		Obj template = record;
		if (k == 1) { // a face's attributes hold an NLTemplate of its record
			template = new Obj(type("NLTemplate"));
			template.list("Record").add(record.ref());
			record.owner = template;
		}
		a.props.put("Template", template.ref());
		return a;
	}

	/**
	 * Puts attributes (or none) in place of the sample's objects and tells the collection's
	 * handlers; the attributes get their template once they are in the list, so that views that
	 * watch it see it come.
	 */
	private static void objects(Obj sample, Obj attributes) {
		List<Object> old;
		Object template = attributes == null ? null : attributes.props.remove("Template");
		synchronized (sample) {
			old = new ArrayList<>(sample.list("Object"));
			sample.list("Object").clear();
			if (attributes != null) {
				sample.list("Object").add(attributes.ref());
				attributes.owner = sample;
			}
		}
		if (!old.isEmpty()) {
			Core.collectionChanged(sample, "Object", 2, List.of(), old);
		}
		if (attributes != null) {
			Core.collectionChanged(sample, "Object", 0, List.of(attributes), List.of());
			Rules.set(attributes, "Template", template);
			Obj.release(template);
		}
		old.forEach(Obj::release);
	}

	/**
	 * NBiometricEngineCreateTemplate: extracts each of the subject's samples; when all give a
	 * record, the subject gets the NTemplate of them and the status is OK, else BAD_OBJECT. Each
	 * sample gets its own status. A subject with no samples keeps the template it has.
	 */
	static int createTemplate(Obj subject) {
		Obj template = new Obj(type("NTemplate"));
		boolean any = false, all = true;
		for (int k = 0; k < SAMPLES.length; k++) {
			for (Object x : items(subject, SAMPLES[k])) {
				Obj sample = (Obj) x, a = extract(sample, k);
				any = true;
				all &= a != null;
				objects(sample, a);
				status(sample, a == null ? BAD_OBJECT : OK);
				if (a == null) {
					continue;
				}
				Obj record = (Obj) a.props.get("Template");
				record = k == 1 ? (Obj) record.list("Record").get(0) : record;
				Object p = template.props.get(PARTS[k]);
				Obj part = p instanceof Obj o ? o : new Obj(type(PART_TYPES[k]));
				if (p == null) {
					template.props.put(PARTS[k], part.ref());
					part.owner = template;
				}
				part.list("Record").add(record.ref());
			}
		}
		if (!any) {
			template.ref().unref();
			return status(subject, prop(subject, "Template") instanceof Obj ? OK : BAD_OBJECT);
		}
		if (all) {
			Rules.set(subject, "Template", template);
		} else {
			template.ref().unref();
		}
		return status(subject, all ? OK : BAD_OBJECT);
	}

	/** The subject's template, made from its samples when it has none; null when none can be made. */
	private static Obj template(Obj subject) {
		if (!(prop(subject, "Template") instanceof Obj) && createTemplate(subject) != OK) {
			return null;
		}
		return (Obj) prop(subject, "Template");
	}

	private static String id(Obj subject) {
		Object id = prop(subject, "Id");
		if (!(id instanceof String s) || s.isEmpty()) {
			throw new Failure(Failure.INVALID_OPERATION, "the subject has no id");
		}
		return s;
	}

	// the gallery

	/** The engine's gallery: its database connection's SQLite file, else a database in memory. */
	private static Connection db(Obj engine) throws SQLException {
		Object connection = prop(engine, "DatabaseConnection");
		Obj holder = connection instanceof Obj c && prop(c, "FileName") instanceof String ? c : engine;
		synchronized (holder) {
			if (!(holder.data instanceof Connection)) {
				Connection db = DriverManager.getConnection("jdbc:sqlite:" + (holder == engine ? ":memory:" : prop(holder, "FileName")));
				try (Statement s = db.createStatement()) {
					s.execute("CREATE TABLE IF NOT EXISTS subjects (id TEXT PRIMARY KEY, template BLOB NOT NULL)");
				}
				holder.data = db;
			}
			return (Connection) holder.data;
		}
	}

	/** Runs an update with the given values; the rows it changed. */
	private static int update(Obj engine, String sql, Object... values) throws SQLException {
		Connection db = db(engine);
		synchronized (db) {
			try (PreparedStatement s = db.prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++) {
					s.setObject(i + 1, values[i]);
				}
				return s.executeUpdate();
			}
		}
	}

	/** The saved templates by id, in the order enrolled; of one id when id is not null. */
	private static Map<String, byte[]> saved(Obj engine, String id) throws SQLException {
		Connection db = db(engine);
		Map<String, byte[]> m = new LinkedHashMap<>();
		synchronized (db) {
			try (PreparedStatement s = db.prepareStatement(id == null ? "SELECT id, template FROM subjects ORDER BY rowid"
					: "SELECT id, template FROM subjects WHERE id = ?")) {
				if (id != null) {
					s.setString(1, id);
				}
				try (ResultSet r = s.executeQuery()) {
					while (r.next()) {
						m.put(r.getString(1), r.getBytes(2));
					}
				}
			}
		}
		return m;
	}

	private static Obj load(byte[] saved) throws IOException {
		return Saved.load(new ByteArrayInputStream(saved), type("NTemplate"));
	}

	private static int score(Obj probe, byte[] saved) throws IOException {
		Obj t = load(saved).ref();
		try {
			return Engine.templateScore(null, probe, t);
		} finally {
			t.unref();
		}
	}

	private static boolean matches(Obj engine, int score) {
		Object t = prop(engine, "Matching.Threshold");
		return score > 0 && score >= (t instanceof Number n ? n.intValue() : Engine.THRESHOLD);
	}

	/** Gives the subject the matching results (id and score each) in place of those it had. */
	private static void results(Obj subject, List<Object[]> hits) {
		List<Object> old;
		synchronized (subject) {
			old = new ArrayList<>(subject.list("MatchingResult"));
			subject.list("MatchingResult").clear();
			for (Object[] h : hits) {
				Obj r = new Obj(type("NMatchingResult"));
				r.props.put("Id", h[0]);
				r.props.put("Score", h[1]);
				r.owner = subject;
				subject.list("MatchingResult").add(r.ref());
			}
		}
		old.forEach(Obj::release);
	}

	/**
	 * NBiometricEngineEnroll: the subject's template is kept under its id; with the duplicate
	 * check, a subject that matches one already enrolled is not (DUPLICATE_FOUND). An id already
	 * enrolled fails.
	 */
	static int enroll(Obj engine, Obj subject, boolean checkDuplicates) throws Exception {
		Obj template = template(subject);
		if (template == null) {
			return status(subject, BAD_OBJECT);
		}
		String id = id(subject);
		if (checkDuplicates && identify(engine, subject) == OK) {
			return status(subject, DUPLICATE_FOUND);
		}
		if (!saved(engine, id).isEmpty()) {
			throw new Failure(Failure.INVALID_OPERATION, "a subject with id " + id + " is already enrolled");
		}
		update(engine, "INSERT INTO subjects (id, template) VALUES (?, ?)", id, Saved.save(template));
		return status(subject, OK);
	}

	/**
	 * NBiometricEngineIdentify: the enrolled subjects that match, best first (at most
	 * Matching.MaximalResultCount of them, one with Matching.FirstResultOnly), become the
	 * subject's matching results.
	 */
	static int identify(Obj engine, Obj subject) throws Exception {
		Obj probe = template(subject);
		if (probe == null) {
			return status(subject, BAD_OBJECT);
		}
		List<Object[]> hits = new ArrayList<>();
		for (Map.Entry<String, byte[]> e : saved(engine, null).entrySet()) {
			int s = score(probe, e.getValue());
			if (matches(engine, s)) {
				hits.add(new Object[] {e.getKey(), s});
			}
		}
		hits.sort((a, b) -> Integer.compare((Integer) b[1], (Integer) a[1]));
		Object max = prop(engine, "Matching.MaximalResultCount");
		int n = Boolean.TRUE.equals(prop(engine, "Matching.FirstResultOnly")) ? 1 : max instanceof Number m && m.intValue() > 0 ? m.intValue() : hits.size();
		results(subject, hits.subList(0, Math.min(n, hits.size())));
		return status(subject, hits.isEmpty() ? MATCH_NOT_FOUND : OK);
	}

	/** Verification of a subject against another's template (other's id, or the gallery's under the subject's id): the result with its score. */
	private static int verify(Obj engine, Obj subject, Obj other) throws Exception {
		Obj probe = template(subject);
		if (probe == null) {
			return status(subject, BAD_OBJECT);
		}
		String id;
		int s;
		if (other == null) {
			id = id(subject);
			byte[] saved = saved(engine, id).get(id);
			if (saved == null) {
				return status(subject, ID_NOT_FOUND);
			}
			s = score(probe, saved);
		} else {
			Obj t = template(other);
			if (t == null) {
				return status(subject, BAD_OBJECT);
			}
			id = (String) prop(other, "Id");
			s = Engine.templateScore(null, probe, t);
		}
		List<Object[]> hit = new ArrayList<>();
		hit.add(new Object[] {id, s});
		results(subject, hit);
		return status(subject, matches(engine, s) ? OK : MATCH_NOT_FOUND);
	}

	/** NBiometricEngineGet: the subject gets the template enrolled under its id. */
	private static int get(Obj engine, Obj subject) throws Exception {
		byte[] saved = saved(engine, id(subject)).get(id(subject));
		if (saved == null) {
			return status(subject, ID_NOT_FOUND);
		}
		Rules.set(subject, "Template", load(saved));
		return status(subject, OK);
	}

	/** NBiometricEngineUpdate: the subject's template replaces the one enrolled under its id. */
	private static int updateSubject(Obj engine, Obj subject) throws Exception {
		Obj template = template(subject);
		if (template == null) {
			return status(subject, BAD_OBJECT);
		}
		return status(subject, update(engine, "UPDATE subjects SET template = ? WHERE id = ?", Saved.save(template), id(subject)) == 0 ? ID_NOT_FOUND : OK);
	}

	private static int delete(Obj engine, String id) throws Exception {
		return update(engine, "DELETE FROM subjects WHERE id = ?", id) == 0 ? ID_NOT_FOUND : OK;
	}

	private static int clear(Obj engine) throws Exception {
		update(engine, "DELETE FROM subjects");
		return OK;
	}

	private static int count(Obj engine) throws Exception {
		return saved(engine, null).size();
	}

	/** The enrolled subjects, each with its id and template. */
	private static List<Object> list(Obj engine) throws Exception {
		List<Object> l = new ArrayList<>();
		for (Map.Entry<String, byte[]> e : saved(engine, null).entrySet()) {
			Obj s = new Obj(type("NSubject"));
			s.props.put("Id", e.getKey());
			s.props.put("Template", load(e.getValue()).ref());
			l.add(s);
		}
		return l;
	}

	// tasks

	/**
	 * NBiometricEnginePerformTask: the task's operations, in the order template creation, enroll,
	 * identify, verify (the first subject against the second when there are two), get, update,
	 * delete, clear, each for each subject, until one does not give OK. The task's status is the
	 * last one given; a failure becomes the task's error.
	 */
	static void perform(Obj engine, Obj task) {
		Object o = prop(task, "Operations");
		int ops = o instanceof Integer i ? i : 0, status = NONE;
		List<Object> subjects = items(task, "Subject");
		Errors.Error error = null;
		try {
			if ((ops & ~KNOWN) != 0) {
				throw new Failure(Failure.NOT_SUPPORTED, "operations 0x" + Integer.toHexString(ops & ~KNOWN) + " are not supported by the native stand-in");
			}
			for (int op = CREATE_TEMPLATE; op <= CLEAR && status <= OK; op <<= 1) {
				if ((ops & op) == 0) {
					continue;
				}
				if (op == CLEAR || op == VERIFY && subjects.size() > 1) {
					status = op == CLEAR ? clear(engine) : verify(engine, (Obj) subjects.get(0), (Obj) subjects.get(1));
					continue;
				}
				for (int i = 0; i < subjects.size() && status <= OK; i++) {
					Obj s = (Obj) subjects.get(i);
					status = op == CREATE_TEMPLATE ? createTemplate(s) : op == ENROLL ? enroll(engine, s, false)
							: op == ENROLL_WITH_DUPLICATE_CHECK ? enroll(engine, s, true) : op == IDENTIFY ? identify(engine, s)
							: op == VERIFY ? verify(engine, s, null) : op == GET ? get(engine, s)
							: op == UPDATE ? updateSubject(engine, s) : status(s, delete(engine, id(s)));
				}
			}
		} catch (Failure e) {
			error = new Errors.Error(e.code, e.getMessage());
		} catch (Exception e) {
			error = new Errors.Error(Failure.FAILED, e.toString());
		}
		Rules.set(task, "Status", error == null ? status : NONE);
		Rules.set(task, "Error", error == null ? null : new Obj(Type.named("NError"), error));
	}

	// asynchronous operations

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-async");
		t.setDaemon(true);
		return t;
	});

	/** An asynchronous operation's state: whether it is done, its result or error, and the completion callbacks waiting. */
	private static final class Async implements AutoCloseable {

		boolean done;
		Object result;
		Errors.Error error;
		final List<Obj> waiting = new ArrayList<>();

		@Override
		public synchronized void close() {
			Obj.release(result);
			waiting.forEach(Obj::unref);
		}
	}

	interface Work {

		Object run() throws Exception;
	}

	private static Async async(Obj op) {
		if (!(op.data instanceof Async a)) {
			throw new Failure(Failure.ARGUMENT, op + " is no asynchronous operation");
		}
		return a;
	}

	/** Calls a completion callback with the operation; what the handler reports stays the handler's. */
	private static void completed(Obj op, Obj callback) {
		try {
			Core.invoke(Core.callback(callback), op.pointer());
		} catch (RuntimeException e) {
			// the handler's own failure; the operation is complete either way
		}
	}

	/**
	 * Starts work in the background and writes the new operation to the last argument. The
	 * objects the work uses are held until it ends; its result is an object or a boxed value.
	 */
	static void start(Call c, Work work, Obj... held) {
		Obj op = new Obj(Type.named("NAsyncOperation", "com.pelnenor.util.concurrent.NAsyncOperation"), new Async());
		for (Obj o : held) {
			o.ref();
		}
		op.ref();
		c.out(c.last(), op);
		WORKERS.execute(() -> {
			Object result = null;
			Errors.Error error = null;
			try {
				result = work.run();
			} catch (Failure e) {
				error = new Errors.Error(e.code, e.getMessage());
			} catch (Throwable e) {
				error = new Errors.Error(Failure.FAILED, e.toString());
			} finally {
				for (Obj o : held) {
					o.unref();
				}
			}
			Async a = async(op);
			List<Obj> waiting;
			synchronized (a) {
				a.done = true;
				a.result = Obj.keep(result);
				a.error = error;
				waiting = new ArrayList<>(a.waiting);
				a.waiting.clear();
			}
			for (Obj cb : waiting) {
				completed(op, cb);
				cb.unref();
			}
			op.unref();
		});
	}

	/** A status as the boxed NBiometricStatus value an operation yields. */
	static Obj boxStatus(int status) {
		return new Obj(Type.named("NValue", "com.pelnenor.lang.NValue"), new Values.Val(type("NBiometricStatus"), status));
	}

	/** The objects among a call's arguments. */
	private static Obj[] objects(Call c) {
		List<Obj> l = new ArrayList<>();
		for (int k = 0; k < c.count(); k++) {
			if (c.kinds[k] == Call.Kind.OBJECT && c.o(k) != null) {
				l.add(c.o(k));
			}
		}
		return l.toArray(new Obj[0]);
	}

	/**
	 * Registers NBiometricEngine&lt;name&gt;, whose result (a status, or a count when not status) is
	 * written to its last argument, and its asynchronous form &lt;name&gt;Async. The work's arguments
	 * are read while the call lasts.
	 */
	private static void operation(String name, boolean status, java.util.function.Function<Call, Work> read) {
		Dispatcher.on("NBiometricEngine" + name, c -> {
			c.out(c.last(), read.apply(c).run());
			return 0;
		});
		Dispatcher.on("NBiometricEngine" + name + "Async", c -> {
			Work w = read.apply(c);
			start(c, () -> status ? boxStatus((Integer) w.run()) : Values.box(w.run()), objects(c));
			return 0;
		});
	}

	private static Obj task(int operations) {
		Obj task = new Obj(type("NBiometricTask"));
		task.props.put("Operations", operations);
		return task;
	}

	private static Obj sqlite(String fileName) {
		Obj c = new Obj(Type.named("NSQLiteBiometricConnection", "com.pelnenor.biometrics.client.NSQLiteBiometricConnection"));
		c.props.put("FileName", fileName);
		return c;
	}

	// read-only properties

	private static final Pattern GETTER = Pattern.compile("^(Get|Is|Has)([A-Z]\\w*)$");

	/**
	 * For each native getter of the class (com.pelnenor.biometrics.X) that has no setter and no
	 * collection, a handler that reads the value the stand-in keeps under its name (zero when
	 * none).
	 */
	private static void readOnly(String x) {
		Class<?> cls = Type.load("com.pelnenor.biometrics." + x);
		if (cls == null) {
			return;
		}
		Set<String> set = new HashSet<>();
		for (Method m : cls.getDeclaredMethods()) {
			if (Modifier.isNative(m.getModifiers()) && m.getName().startsWith(x + "Set")) {
				set.add(Rules.key(Rules.trim(m.getName().substring(x.length() + 3))));
			}
		}
		for (Method m : cls.getDeclaredMethods()) {
			Matcher g = GETTER.matcher(m.getName().startsWith(x) ? m.getName().substring(x.length()) : "");
			if (!Modifier.isNative(m.getModifiers()) || !g.matches() || m.getParameterCount() != 2
					|| g.group(2).matches(".*(Count|Capacity)$") || g.group(2).equals("Type")) {
				continue;
			}
			Call.Kind kind = Call.kind(m.getParameterTypes()[1]);
			String key = Rules.key(Rules.trim(g.group(2)));
			if ((kind.name().startsWith("OUT_") || kind == Call.Kind.STRUCT) && !set.contains(key)) {
				Dispatcher.on(m.getName(), c -> {
					Object v = prop(c.need(0), key);
					c.out(1, v == null ? c.zero(1) : v);
					return 0;
				});
			}
		}
	}

	static void install() {
		// the engine
		Dispatcher.on("NBiometricEngineInitialize", c -> 0);
		Dispatcher.on("NBiometricEngineInitializeAsync", c -> {
			start(c, () -> null);
			return 0;
		});
		operation("CreateTemplate", true, c -> {
			Obj s = c.need(1);
			return () -> createTemplate(s);
		});
		operation("Enroll", true, c -> {
			Obj e = c.need(0), s = c.need(1);
			boolean check = c.b(2);
			return () -> enroll(e, s, check);
		});
		operation("Identify", true, c -> {
			Obj e = c.need(0), s = c.need(1);
			return () -> identify(e, s);
		});
		operation("Verify", true, c -> {
			Obj e = c.need(0), s = c.need(1);
			return () -> verify(e, s, null);
		});
		operation("VerifyOffline", true, c -> {
			Obj e = c.need(0), s = c.need(1), o = c.need(2);
			return () -> verify(e, s, o);
		});
		operation("Get", true, c -> {
			Obj e = c.need(0), s = c.need(1);
			return () -> get(e, s);
		});
		operation("Update", true, c -> {
			Obj e = c.need(0), s = c.need(1);
			return () -> updateSubject(e, s);
		});
		operation("Delete", true, c -> {
			Obj e = c.need(0);
			String id = c.s(1);
			if (id == null) {
				throw new Failure(Failure.ARGUMENT_NULL, "the subject id is null");
			}
			return () -> delete(e, id);
		});
		operation("Clear", true, c -> {
			Obj e = c.need(0);
			return () -> clear(e);
		});
		operation("GetCount", false, c -> {
			Obj e = c.need(0);
			return () -> count(e);
		});
		Dispatcher.on("NBiometricEngineListIds", c -> {
			List<Object> ids = new ArrayList<>(saved(c.need(0), null).keySet());
			c.p(1).setPointer(0, ids.isEmpty() ? null : NativeArrays.write(ids, null));
			c.out(2, ids.size());
			return 0;
		});
		Dispatcher.on("NBiometricEngineList", c -> {
			List<Object> subjects = list(c.need(0));
			c.p(1).setPointer(0, subjects.isEmpty() ? null : NativeArrays.write(subjects, null));
			c.out(2, subjects.size());
			return 0;
		});
		// tasks
		Dispatcher.on("NBiometricTaskCreate", c -> {
			c.out(1, task(c.i(0)));
			return 0;
		});
		Dispatcher.on("NBiometricEngineCreateTask", c -> {
			Obj t = task(c.i(1));
			for (int k = 2; k <= 3; k++) {
				if (c.o(k) != null) {
					t.list("Subject").add(c.o(k).ref());
				}
			}
			c.out(4, t);
			return 0;
		});
		Dispatcher.on("NBiometricEnginePerformTask", c -> {
			perform(c.need(0), c.need(1));
			return 0;
		});
		Dispatcher.on("NBiometricEnginePerformTaskAsync", c -> {
			Obj e = c.need(0), t = c.need(1);
			start(c, () -> {
				perform(e, t);
				return t;
			}, e, t);
			return 0;
		});
		// asynchronous operations
		Dispatcher.on("NAsyncOperationAddCompleted", c -> {
			Obj op = c.need(0), cb = c.need(1);
			Async a = async(op);
			boolean done;
			synchronized (a) {
				done = a.done;
				if (!done) {
					a.waiting.add(cb.ref());
				}
			}
			if (done) {
				completed(op, cb);
			}
			return 0;
		});
		Dispatcher.on("NAsyncOperationGetError", c -> {
			Async a = async(c.need(0));
			synchronized (a) {
				c.out(1, a.error == null ? null : new Obj(Type.named("NError"), a.error));
			}
			return 0;
		});
		Dispatcher.on("NAsyncOperationGetResult", c -> {
			Async a = async(c.need(0));
			synchronized (a) {
				if (!a.done) {
					throw new Failure(Failure.INVALID_OPERATION, "the operation has not completed");
				}
				c.out(1, a.result);
			}
			return 0;
		});
		// the database
		Dispatcher.on("NSQLiteBiometricConnectionCreateWithFileNameN", c -> {
			c.out(1, sqlite(c.s(0)));
			return 0;
		});
		Dispatcher.on("NBiometricClientSetDatabaseConnectionToSQLiteN", c -> {
			Obj connection = sqlite(c.s(1));
			Rules.set(c.need(0), "DatabaseConnection", connection);
			db(c.need(0));
			c.out(2, connection);
			return 0;
		});
		// a subject's template as bytes: its NTemplate in the stand-in's own format
		Dispatcher.on("NSubjectGetTemplateBuffer", c -> {
			c.out(1, prop(c.need(0), "Template") instanceof Obj t ? Io.buffer(Saved.save(t)) : null);
			return 0;
		});
		Dispatcher.on("NSubjectSetTemplateBuffer", c -> {
			Rules.set(c.need(0), "Template", load(Io.bytes(c.need(1)).get()));
			return 0;
		});
		// read-only properties
		for (String x : new String[] {"NSubject", "NBiometricTask", "NMatchingResult", "NFrictionRidge", "NFinger", "NFAttributes",
				"NLAttributes", "NEAttributes", "NSAttributes", "NBiometricAttributes"}) {
			readOnly(x);
		}
	}
}
