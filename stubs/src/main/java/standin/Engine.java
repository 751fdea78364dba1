package standin;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native stand-in: the biometric engine of the older API: the extractors (NFExtractor,
 * NLExtractor, NEExtractor, NSExtractor), records and templates (NFRecord, NLRecord, NERecord,
 * NSRecord in NFTemplate, NLTemplate, NETemplate, NSTemplate, joined in NTemplate), the matcher
 * (NMatcher) and the object parameters that hold their settings. The features come from
 * {@link Features}. Other parts of the engine call the static functions extractFinger,
 * extractFace, extractIris and extractVoice (a record, or null when the sample holds none, made
 * with the extractors' default settings), recordScore and templateScore.
 * <p>
 * Records keep their features as properties and lists: an NFRecord its Width, Height,
 * resolutions, Position and ImpressionType, and the Minutia, Core, Delta and MinutiaNeighbor lists
 * as structure bytes; an NLRecord, NERecord and NSRecord their Features bytes.
 */
final class Engine {

	private Engine() {
	}

	/** Matching threshold of the modalities that have no threshold setting. */
	static final int THRESHOLD = 48;

	// parameters

	private static final Map<String, Object> DEFAULTS = new HashMap<>();

	private static void defaults(String type, Object... idValue) {
		for (int i = 0; i < idValue.length; i += 2) {
			DEFAULTS.put(type + "#" + idValue[i], idValue[i + 1]);
		}
	}

	static {
		defaults("NMatcher", 10537, 0, 10538, 128, 20537, 0, 20538, THRESHOLD, 10539, 0, 11537, 0, 215, THRESHOLD,
				19537, 0, 220, THRESHOLD, 19538, 32, 20737, 0, 20738, THRESHOLD, 12537, 0, 12538, 128, 20637, 0, 20638, THRESHOLD, 13539, false);
		defaults("NFExtractor", 10, 0, 11, 0, 12, true, 13, 10, 14, 0);
		defaults("NLExtractor", 10, 256, 11, false, 12, 50.0, 13, 0, 14, 50.0, 15, false, 16, 20, 17, 4000, 18, (short) 15, 19, (short) 15, 20, true, 21, 10);
		defaults("NEExtractor", 10, 10, 11, 120, 12, 30, 13, 180, 14, false);
		defaults("NSExtractor", 34036, 1000, 34037, 5000, 35012, 500, 35020, false, 34048, true, 34049, true);
	}

	/** The value of an object parameter (part 0): the one set, else the type's default. */
	static Object param(Obj o, int id) {
		synchronized (o) {
			Object v = o.props.get("#0:" + id);
			return v != null ? v : DEFAULTS.get(o.type().typeName + "#" + id);
		}
	}

	static int intParam(Obj o, int id) {
		Object v = param(o, id);
		return v instanceof Boolean z ? (z ? 1 : 0) : ((Number) v).intValue();
	}

	static boolean boolParam(Obj o, int id) {
		Object v = param(o, id);
		return v instanceof Boolean z ? z : ((Number) v).intValue() != 0;
	}

	// records

	private static Obj make(String name) {
		return new Obj(Type.named(name, "com.pelnenor.biometrics." + name));
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	private static byte[] floats(float[] v) {
		ByteBuffer b = le(v.length * 4);
		for (float x : v) {
			b.putFloat(x);
		}
		return b.array();
	}

	private static float[] floats(Object bytes) {
		if (!(bytes instanceof byte[] a)) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(a).order(ByteOrder.nativeOrder());
		float[] v = new float[a.length / 4];
		for (int i = 0; i < v.length; i++) {
			v[i] = b.getFloat();
		}
		return v;
	}

	/** An NFRecord of the features extraction found in an image of the given size. */
	static Obj fingerRecord(Features.Finger f, int width, int height, int position, int impressionType) {
		Obj r = make("NFRecord");
		r.props.put("Width", width);
		r.props.put("Height", height);
		r.props.put("HorzResolution", 500);
		r.props.put("VertResolution", 500);
		r.props.put("Position", position);
		r.props.put("ImpressionType", impressionType);
		r.props.put("Quality", f.quality);
		for (int[] m : f.minutiae) {
			r.list("Minutia").add(le(12).putShort((short) m[0]).putShort((short) m[1]).putInt(m[2]).put((byte) m[3]).put((byte) m[4]).array());
		}
		for (int[] m : f.cores) {
			r.list("Core").add(le(8).putShort((short) m[0]).putShort((short) m[1]).putInt(m[2]).array());
		}
		for (int[] m : f.deltas) {
			r.list("Delta").add(le(16).putShort((short) m[0]).putShort((short) m[1]).putInt(m[2]).putInt(m[3]).putInt(m[4]).array());
		}
		for (int[][] n : f.neighbors) {
			ByteBuffer b = le(8 * n.length);
			for (int[] x : n) {
				b.putInt(x[0]).put((byte) x[1]).put(new byte[3]);
			}
			r.list("MinutiaNeighbor").add(b.array());
		}
		return r;
	}

	/** The minutiae of an NFRecord as {x, y, type, angle, quality}. */
	static List<int[]> minutiae(Obj record) {
		List<int[]> l = new ArrayList<>();
		synchronized (record) {
			for (Object o : record.list("Minutia")) {
				ByteBuffer b = ByteBuffer.wrap((byte[]) o).order(ByteOrder.nativeOrder());
				l.add(new int[] {b.getShort(), b.getShort(), b.getInt(), b.get() & 255, b.get()});
			}
		}
		return l;
	}

	static Obj faceRecord(float[] features, int quality) {
		Obj r = make("NLRecord");
		r.props.put("Features", floats(features));
		r.props.put("Quality", quality);
		return r;
	}

	static Obj irisRecord(Features.Iris iris, int position) {
		Obj r = make("NERecord");
		r.props.put("Position", position);
		r.props.put("Features", iris.code());
		return r;
	}

	static Obj voiceRecord(float[] features, int phraseId, int snr, Obj extractor) {
		Obj r = make("NSRecord");
		r.props.put("PhraseId", phraseId);
		r.props.put("Snr", (byte) Math.min(100, snr));
		r.props.put("Quality", (byte) Math.min(100, snr * 2));
		r.props.put("TextDependentFeatures", boolParam(extractor, 34048));
		r.props.put("TextIndependentFeatures", boolParam(extractor, 34049));
		r.props.put("Features", floats(features));
		return r;
	}

	private static final Map<String, Obj> SETTINGS = new java.util.concurrent.ConcurrentHashMap<>();

	/** A settings object of the type that answers the defaults, one per type. */
	private static Obj settings(String type) {
		return SETTINGS.computeIfAbsent(type, Engine::make);
	}

	/** The NFRecord of a finger or palm image; null when it shows no ridges or no minutiae. */
	static Obj extractFinger(BufferedImage image, int position, int impressionType) {
		Features.Finger f = Features.finger(image, 0);
		return f == null || f.minutiae.isEmpty() ? null : fingerRecord(f, image.getWidth(), image.getHeight(), position, impressionType);
	}

	/** The feature points that NLAttributes names, in the order of FaceResult.named. */
	private static final String[] FEATURE_POINTS = {"RightEyeCenter", "LeftEyeCenter", "NoseTip", "MouthCenter"};

	/**
	 * The NLRecord of the largest face of an image; null when no face with both eyes is found.
	 * The attributes (NLAttributes), when given, get the face's bounding rectangle, detection
	 * confidence, quality, eyes, nose tip and mouth center.
	 */
	static Obj extractFace(BufferedImage image, Obj attributes) {
		FaceResult r = analyzeFace(settings("NLExtractor"), Features.gray(image), null);
		if (r.status != 1) {
			return null;
		}
		if (attributes != null) {
			Rectangle f = r.face.rect();
			attributes.props.put("BoundingRect", le(16).putInt(f.x).putInt(f.y).putInt(f.width).putInt(f.height).array());
			attributes.props.put("DetectionConfidence", (byte) r.face.confidence());
			attributes.props.put("Quality", (byte) r.quality);
			for (int i = 0; i < FEATURE_POINTS.length; i++) {
				int[] p = r.named[i];
				attributes.props.put(FEATURE_POINTS[i], le(8).putShort((short) p[0]).putShort((short) p[1]).putShort((short) p[2]).put((byte) p[3]).array());
			}
		}
		return faceRecord(r.features, r.quality);
	}

	/** The NERecord of an eye image; null when it shows no pupil and iris. */
	static Obj extractIris(BufferedImage image, int position) {
		Features.Iris iris = findIris(image);
		return iris == null ? null : irisRecord(iris, position);
	}

	/** The pupil and iris of an eye image, searched within the default boundary sizes; null when none. */
	static Features.Iris findIris(BufferedImage image) {
		return Features.iris(image, 10, 120, 30, 180);
	}

	/** The loudest level of a sound's frames. */
	static double soundLevel(Sound.Samples sound) {
		double level = 0;
		for (double l : Features.levels(Features.mono(sound), sound.format().getSampleRate())) {
			level = Math.max(level, l);
		}
		return level;
	}

	/** The NSRecord of a sound; null when its voice is shorter than the shortest phrase. */
	static Obj extractVoice(Sound.Samples sound, int phraseId) {
		Obj ex = settings("NSExtractor");
		Voice v = voice(sound);
		return v.voiced * Features.VOICE_FRAME_MS >= intParam(ex, 34036) ? voiceRecord(v.features, phraseId, v.snr, ex) : null;
	}

	// matching

	private static boolean fast(Obj matcher, int speedId) {
		return intParam(matcher, speedId) >= 0x100;
	}

	/**
	 * The score of two records of one modality; for NFRecords the matcher's finger (or palm, when
	 * palm) settings apply. A null matcher stands for the default settings.
	 */
	static int recordScore(Obj a, Obj b, Obj matcher, boolean palm) {
		matcher = matcher == null ? settings("NMatcher") : matcher;
		String t = a.type().typeName;
		if (!t.equals(b.type().typeName)) {
			return 0;
		}
		switch (t) {
		case "NFRecord":
			return Features.score(Features.minutiaSimilarity(minutiae(a), minutiae(b), intParam(matcher, palm ? 12538 : 10538), fast(matcher, palm ? 12537 : 10537)), 0, 0.2);
		case "NERecord":
			return Features.score(Features.irisSimilarity((byte[]) a.props.get("Features"), (byte[]) b.props.get("Features"), intParam(matcher, 19538), fast(matcher, 19537)), 0.35, 0.6);
		case "NLRecord":
			return Features.score(Features.correlation(floats(a.props.get("Features")), floats(b.props.get("Features"))), 0.85, 0.95);
		case "NSRecord":
			return Features.score(Features.correlation(floats(a.props.get("Features")), floats(b.props.get("Features"))), 0.9, 0.97);
		default:
			return 0;
		}
	}

	private static final String[] PARTS = {"Fingers", "Faces", "Irises", "Palms", "Voices"};
	private static final String[] PART_TYPES = {"NFTemplate", "NLTemplate", "NETemplate", "NFTemplate", "NSTemplate"};

	private static List<Object> records(Obj template, String part) {
		Object p = template.props.get(part);
		return p instanceof Obj o ? new ArrayList<>(o.list("Record")) : List.of();
	}

	private static boolean samePlace(Obj a, Obj b) {
		Object x = a.props.get("Position"), y = b.props.get("Position");
		int p = x == null ? 0 : (Integer) x, q = y == null ? 0 : (Integer) y;
		return p == q || p == 0 || q == 0 || p == 20 || q == 20;
	}

	/**
	 * The score of two templates (NTemplate objects): for each modality both hold, fingers, palms
	 * and irises add up the best score of each probe record against the gallery records of its
	 * position (and need the matcher's minimal matched count of them at its threshold), faces and
	 * voices take the best pair (voices of the same phrase only, when unique phrases only is set).
	 * A modality counts when it reaches its threshold; the score is the sum of those that count. A
	 * null matcher stands for the default settings.
	 */
	static int templateScore(Obj matcher, Obj a, Obj b) {
		matcher = matcher == null ? settings("NMatcher") : matcher;
		int total = 0;
		for (int m = 0; m < PARTS.length; m++) {
			List<Object> ra = records(a, PARTS[m]), rb = records(b, PARTS[m]);
			if (ra.isEmpty() || rb.isEmpty()) {
				continue;
			}
			boolean each = m == 0 || m == 2 || m == 3;
			int sum = 0, best = 0, matched = 0;
			for (Object x : ra) {
				int s = 0;
				for (Object y : rb) {
					Obj p = (Obj) x, q = (Obj) y;
					boolean comparable = m == 4 ? !boolParam(matcher, 13539) || java.util.Objects.equals(p.props.get("PhraseId"), q.props.get("PhraseId")) : !each || samePlace(p, q);
					s = comparable ? Math.max(s, recordScore(p, q, matcher, m == 3)) : s;
				}
				sum += s;
				best = Math.max(best, s);
				matched += m == 2 ? (s >= intParam(matcher, 20738) ? 1 : 0) : s >= intParam(matcher, m == 3 ? 20638 : 20538) ? 1 : 0;
			}
			int minCount = m == 0 ? intParam(matcher, 20537) : m == 2 ? intParam(matcher, 20737) : m == 3 ? intParam(matcher, 20637) : 0;
			int score = each ? (matched < minCount ? 0 : sum) : best;
			int threshold = m == 1 ? intParam(matcher, 215) : m == 2 ? intParam(matcher, 220) : THRESHOLD;
			total += score >= threshold ? score : 0;
		}
		return total;
	}

	private static Obj loadTemplate(byte[] bytes) throws java.io.IOException {
		return Saved.load(new ByteArrayInputStream(bytes), Type.named("NTemplate", "com.pelnenor.biometrics.NTemplate"));
	}

	/** The probe of an identification, kept by the matcher between identifyStart and identifyEnd. */
	private record Probe(Obj template) implements AutoCloseable {

		@Override
		public void close() {
			template.unref();
		}
	}

	private static void endIdentify(Obj matcher) {
		Object old;
		synchronized (matcher) {
			old = matcher.data;
			matcher.data = null;
		}
		if (old instanceof Probe p) {
			p.close();
		}
	}

	// extraction: faces

	/** One face analysis: its status, detection details (a face, 8 named points and the others) and template features. */
	private static final class FaceResult {

		int status = 2;
		Features.Face face;
		short yaw, roll;
		final int[][] named = new int[8][];
		final List<int[]> points = new ArrayList<>();
		float[] features;
		int quality;
		boolean available;
	}

	/** The face nearest the hint rectangle, or the largest (or the most confident) one, of those at the confidence threshold. */
	private static FaceResult analyzeFace(Obj ex, int[][] g, Rectangle hint) {
		FaceResult r = new FaceResult();
		double threshold = ((Number) param(ex, 12)).doubleValue();
		for (Features.Face f : Features.faces(g)) {
			if (f.confidence() < threshold) {
				continue;
			}
			if (r.face == null || hint != null && overlap(f.rect(), hint) > overlap(r.face.rect(), hint)
					|| hint == null && !boolParam(ex, 20) && f.confidence() > r.face.confidence()) {
				r.face = f;
			}
		}
		if (r.face == null) {
			return r;
		}
		r.available = true;
		Rectangle f = r.face.rect();
		if (f.x <= 0 || f.y <= 0 || f.x + f.width >= g[0].length || f.y + f.height >= g.length) {
			r.status = 4;
			return r;
		}
		double[][] m = Features.boxMean(g, Math.max(1, f.width / 24));
		int[] right = Features.darkest(g, m, r.face, 0.1, 0.2, 0.5, 0.55), left = Features.darkest(g, m, r.face, 0.5, 0.2, 0.9, 0.55);
		if (right[2] == 0 || left[2] == 0) {
			r.status = 3;
			return r;
		}
		double iod = Math.hypot(left[0] - right[0], left[1] - right[1]);
		r.roll = (short) Math.round(Math.toDegrees(Math.atan2(left[1] - right[1], left[0] - right[0])));
		r.yaw = (short) Math.round(((right[0] + left[0]) / 2.0 - (f.x + f.width / 2.0)) / (f.width / 2.0) * 45);
		if (iod < intParam(ex, 16) || iod > intParam(ex, 17) || Math.abs(r.roll) > intParam(ex, 18) || Math.abs(r.yaw) > intParam(ex, 19)) {
			r.status = 2;
			return r;
		}
		double cx = (right[0] + left[0]) / 2.0, cy = (right[1] + left[1]) / 2.0, ux = (left[0] - right[0]) / iod, uy = (left[1] - right[1]) / iod;
		int[] mouth = Features.darkest(g, m, r.face, (cx - 0.5 * iod - f.x) / f.width, (cy + 0.8 * iod - f.y) / f.height,
				(cx + 0.5 * iod - f.x) / f.width, (cy + 1.4 * iod - f.y) / f.height);
		r.named[0] = new int[] {1, right[0], right[1], right[2]};
		r.named[1] = new int[] {2, left[0], left[1], left[2]};
		r.named[2] = new int[] {3, (int) Math.round(cx - uy * 0.6 * iod), (int) Math.round(cy + ux * 0.6 * iod), (right[2] + left[2]) / 2};
		r.named[3] = mouth[2] == 0 ? new int[4] : new int[] {4, mouth[0], mouth[1], mouth[2]};
		if (boolParam(ex, 11)) {
			for (int[] p : r.named) {
				if (p != null && p[3] > 0) {
					r.points.add(p);
				}
			}
			for (int k = 0; k < 16; k++) {
				double t = 2 * Math.PI * k / 16, dx = Math.cos(t), dy = Math.sin(t);
				int s = 0;
				for (int i = 0; i < f.width + f.height; i++) {
					int x = (int) (f.getCenterX() + dx * i), y = (int) (f.getCenterY() + dy * i);
					if (x < 0 || y < 0 || x >= g[0].length || y >= g.length || !r.face.region()[y][x]) {
						break;
					}
					s = i;
				}
				r.points.add(new int[] {5 + k, (int) (f.getCenterX() + dx * s), (int) (f.getCenterY() + dy * s), (int) r.face.confidence()});
			}
		}
		r.quality = (int) Math.min(100, Features.meanStd(g, f.x, f.y, f.x + f.width, f.y + f.height)[1] * 2);
		if (r.quality < intParam(ex, 13)) {
			r.status = 7;
			return r;
		}
		r.features = Features.faceFeatures(g, right[0], right[1], left[0], left[1]);
		r.status = 1;
		return r;
	}

	private static double overlap(Rectangle a, Rectangle b) {
		Rectangle i = a.intersection(b);
		return i.isEmpty() ? 0 : (double) i.width * i.height / (a.width * a.height + b.width * b.height);
	}

	private static byte[] faceBytes(FaceResult r) {
		ByteBuffer b = le(32);
		Rectangle f = r.face == null ? new Rectangle() : r.face.rect();
		b.putInt(f.x).putInt(f.y).putInt(f.width).putInt(f.height).putShort(r.yaw).putShort((short) 0).putShort(r.roll).putShort((short) 0);
		return b.putDouble(r.face == null ? 0 : r.face.confidence()).array();
	}

	/** NLEDetectionDetails in native layout, size bytes long: the face at 8, the named points at 74, the other points after them. */
	private static byte[] detailsBytes(FaceResult r, int size) {
		ByteBuffer b = le(size);
		b.putInt(r.available ? 1 : 0).putInt(0).put(faceBytes(r));
		b.position(74);
		for (int i = 0; i < (size - 80) / 8; i++) {
			int[] p = i < 8 ? r.named[i] : i - 8 < r.points.size() ? r.points.get(i - 8) : null;
			p = p == null ? new int[4] : p;
			b.putShort((short) p[0]).putShort((short) p[1]).putShort((short) p[2]).put((byte) p[3]).put((byte) 0);
		}
		return b.array();
	}

	private static Obj faceTemplate(FaceResult r) {
		Obj t = make("NLTemplate");
		Obj record = faceRecord(r.features, r.quality);
		record.owner = t;
		t.list("Record").add(Obj.keep(record));
		return t;
	}

	/** A streamed face extraction: the analysis of each frame given since extractStart. */
	private static final class FaceStream {

		final List<FaceResult> frames = new ArrayList<>();
		List<FaceResult> detected = new ArrayList<>();
	}

	private static FaceStream stream(Obj ex) {
		synchronized (ex) {
			if (!(ex.data instanceof FaceStream)) {
				ex.data = new FaceStream();
			}
			return (FaceStream) ex.data;
		}
	}

	/** The frame the stream's template comes from (the best one found), its index and the stream's status. */
	private static int[] endFaces(Obj ex, FaceStream s) {
		int best = -1, status = 2;
		for (int i = 0; i < s.frames.size(); i++) {
			FaceResult r = s.frames.get(i);
			if (r.status == 1 && (best < 0 || r.quality > s.frames.get(best).quality)) {
				best = i;
			} else if (best < 0 && r.status != 2) {
				status = r.status;
			}
		}
		if (best >= 0) {
			status = 1;
			if (boolParam(ex, 15)) {
				FaceResult first = null, last = null;
				for (FaceResult r : s.frames) {
					first = first == null && r.status == 1 ? r : first;
					last = r.status == 1 ? r : last;
				}
				double liveness = Math.min(100, 1000 * (1 - Features.correlation(first.features, last.features)));
				status = liveness < ((Number) param(ex, 14)).doubleValue() ? 8 : 1;
			}
		}
		return new int[] {best, status};
	}

	// extraction: voices

	/** A streamed voice extraction: the phrase id and the sound given since extractStart. */
	private static final class VoiceStream {

		final int phraseId;
		javax.sound.sampled.AudioFormat format;
		final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

		VoiceStream(int phraseId) {
			this.phraseId = phraseId;
		}
	}

	/** The voice found in a sound: its first voiced frame, its frames, its voiced frames, its features and signal-to-noise ratio. */
	private record Voice(int start, int frames, int voiced, float[] features, int snr, int total) {
	}

	private static Voice voice(Sound.Samples s) {
		float[] v = Features.mono(s);
		float rate = s.format().getSampleRate();
		double[] levels = Features.levels(v, rate);
		int first = -1, last = -1, voiced = 0;
		double signal = 0, noise = 0;
		for (int k = 0; k < levels.length; k++) {
			if (Features.voiced(levels[k])) {
				first = first < 0 ? k : first;
				last = k;
				voiced++;
				signal += levels[k];
			} else {
				noise += levels[k];
			}
		}
		if (voiced == 0) {
			return new Voice(-1, 0, 0, null, 0, levels.length);
		}
		signal /= voiced;
		noise = levels.length > voiced ? noise / (levels.length - voiced) : 0;
		int snr = (int) Math.round(20 * Math.log10(signal / Math.max(1e-4, noise)));
		return new Voice(first, last - first + 1, voiced, Features.voiceFeatures(v, rate, levels), Math.max(0, snr), levels.length);
	}

	/** Whether a voice in a sound of the given frames is complete: long enough, and ended by a long enough pause or the longest phrase. */
	private static boolean voiceDone(Obj ex, Voice v) {
		int ms = Features.VOICE_FRAME_MS;
		return v.voiced * ms >= intParam(ex, 34036) && ((v.total - v.start - v.frames) * ms >= intParam(ex, 35012) || v.frames * ms >= intParam(ex, 34037));
	}

	private static Obj voiceResult(Call c, Obj ex, int phraseId, Voice v, int startK, int durationK, int statusK, int recordK) {
		boolean ok = v.voiced * Features.VOICE_FRAME_MS >= intParam(ex, 34036);
		c.out(startK, ok ? (long) v.start * Features.VOICE_FRAME_MS : 0L);
		c.out(durationK, ok ? (long) v.frames * Features.VOICE_FRAME_MS : 0L);
		c.out(statusK, ok ? 1 : 0);
		Obj r = ok ? voiceRecord(v.features, phraseId, v.snr, ex) : null;
		c.out(recordK, r);
		return r;
	}

	private static Obj parts(Obj template, String part, String type, boolean add) {
		synchronized (template) {
			Object p = template.props.get(part);
			if (add) {
				if (p != null) {
					throw new Failure(Failure.INVALID_OPERATION, "the template already has " + part.toLowerCase());
				}
				p = make(type);
				template.props.put(part, Obj.keep(p));
			}
			return (Obj) p;
		}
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

	/** The saved object a static XCheck, XGetYMem function reads (from an NBuffer or memory and its size). */
	private static void fromMemory(String type, String function, java.util.function.BiConsumer<Call, Obj> what) {
		for (String f : new String[] {function, function + "N"}) {
			Dispatcher.on(f, c -> {
				Obj o = Saved.read(c, Type.named(type, "com.pelnenor.biometrics." + type));
				try {
					what.accept(c, o);
				} finally {
					o.ref().unref();
				}
				return 0;
			});
		}
	}

	static void install() {
		// parameters
		Dispatcher.on("NObjectGetParameterWithPartExN", c -> {
			Obj o = c.need(0);
			Object v;
			synchronized (o) {
				String key = "#" + c.i(1) + ":" + c.i(2);
				v = o.props.containsKey(key) ? o.props.get(key) : c.i(1) == 0 ? DEFAULTS.get(o.type().typeName + "#" + c.i(2)) : null;
			}
			if (v == null) {
				throw new Failure(Failure.ARGUMENT, o.type().typeName + " has no parameter " + c.i(2) + " in part " + c.i(1));
			}
			c.out(3, Values.box(v));
			return 0;
		});
		Dispatcher.on("NObjectSetParameterWithPartExN", c -> {
			Rules.set(c.need(0), "#" + c.i(1) + ":" + c.i(2), Values.unbox(c.o(3)));
			return 0;
		});
		// records
		for (String p : new String[] {"Width", "Height", "HorzResolution", "VertResolution", "Position"}) {
			getter("NFRecordGet" + p, p);
		}
		getter("NERecordGetPosition", "Position");
		Dispatcher.on("NFRecordGetMinutiaNeighborCount", c -> {
			Obj o = c.need(0);
			synchronized (o) {
				if (c.i(1) < 0 || c.i(1) >= o.list("Minutia").size()) {
					throw new Failure(Failure.INDEX_OUT_OF_RANGE, "minutia " + c.i(1) + " is out of range");
				}
				List<Object> n = o.list("MinutiaNeighbor");
				c.out(2, c.i(1) < n.size() ? ((byte[]) n.get(c.i(1))).length / 8 : 0);
			}
			return 0;
		});
		Dispatcher.on("NFRecordGetMinutiaNeighbor", c -> {
			Obj o = c.need(0);
			byte[] n;
			synchronized (o) {
				List<Object> l = o.list("MinutiaNeighbor");
				n = c.i(1) >= 0 && c.i(1) < l.size() ? (byte[]) l.get(c.i(1)) : new byte[0];
			}
			if (c.i(2) < 0 || c.i(2) * 8 >= n.length) {
				throw new Failure(Failure.INDEX_OUT_OF_RANGE, "neighbor " + c.i(2) + " is out of range");
			}
			c.out(3, java.util.Arrays.copyOfRange(n, c.i(2) * 8, c.i(2) * 8 + 8));
			return 0;
		});
		// templates
		for (int i = 0; i < PARTS.length; i++) {
			String part = PARTS[i], type = PART_TYPES[i];
			Dispatcher.on("NTemplateGet" + part, c -> {
				c.out(1, parts(c.need(0), part, type, false));
				return 0;
			});
			Dispatcher.on("NTemplateAdd" + part, c -> {
				c.out(1, parts(c.need(0), part, type, true));
				return 0;
			});
		}
		for (String t : new String[] {"NETemplate", "NSTemplate", "NSRecord"}) {
			fromMemory(t, t + "Check", (c, o) -> {
			});
			fromMemory(t, t + "GetSizeMem", (c, o) -> {
			});
		}
		for (String t : new String[] {"NETemplate", "NSTemplate"}) {
			fromMemory(t, t + "GetRecordCountMem", (c, o) -> c.out(c.last(), o.list("Record").size()));
		}
		for (String p : new String[] {"PhraseId", "CbeffProductType", "Quality", "Snr"}) {
			fromMemory("NSRecord", "NSRecordGet" + p + "Mem", (c, o) -> c.out(c.last(), o.props.get(p)));
		}
		// matching
		Dispatcher.on("NMatcherVerifyN", c -> {
			Obj a = loadTemplate(Io.bytes(c.need(1)).get()).ref(), b = loadTemplate(Io.bytes(c.need(2)).get()).ref();
			try {
				c.out(3, templateScore(c.need(0), a, b));
			} finally {
				a.unref();
				b.unref();
			}
			return 0;
		});
		Dispatcher.on("NMatcherIdentifyStart", c -> {
			Obj m = c.need(0), probe = loadTemplate(c.p(1).getByteArray(0, (int) c.l(2))).ref();
			endIdentify(m);
			synchronized (m) {
				m.data = new Probe(probe);
			}
			return 0;
		});
		Dispatcher.on("NMatcherIdentifyNext", c -> {
			Obj m = c.need(0), probe;
			synchronized (m) {
				if (!(m.data instanceof Probe p)) {
					throw new Failure(Failure.INVALID_OPERATION, "identifyNext before identifyStart");
				}
				probe = p.template();
			}
			Obj b = loadTemplate(c.p(1).getByteArray(0, (int) c.l(2))).ref();
			try {
				c.out(3, templateScore(m, probe, b));
			} finally {
				b.unref();
			}
			return 0;
		});
		Dispatcher.on("NMatcherIdentifyEnd", c -> {
			endIdentify(c.need(0));
			return 0;
		});
		// fingers and palms
		Dispatcher.on("NFExtractorExtract", c -> {
			Obj ex = c.need(0);
			BufferedImage img = Images.pixels(c.need(1));
			int ridgeCounts = intParam(ex, 11);
			Features.Finger f = Features.finger(img, ridgeCounts == 1 ? 4 : ridgeCounts == 2 ? 8 : 0);
			int status = f == null || boolParam(ex, 12) && f.quality < intParam(ex, 13) ? 3 : f.minutiae.size() < Math.max(1, intParam(ex, 14)) ? 2 : 1;
			c.out(4, status);
			c.out(5, status == 1 ? fingerRecord(f, img.getWidth(), img.getHeight(), c.i(2), c.i(3)) : null);
			return 0;
		});
		// faces
		Dispatcher.on("NleDetectionDetailsClear", c -> {
			c.out(0, new byte[Call.structSize(c.types[0])]);
			return 0;
		});
		Dispatcher.on("NLExtractorDetectFaces", c -> {
			Obj ex = c.need(0);
			int[][] g = Features.gray(Images.pixels(c.need(1)));
			List<FaceResult> found = new ArrayList<>();
			for (Features.Face f : Features.faces(g)) {
				FaceResult r = analyzeFace(ex, g, f.rect());
				if (r.face == f || r.face != null && r.face.rect().equals(f.rect())) {
					found.add(r);
				}
			}
			stream(ex).detected = found;
			c.out(2, found.size());
			return 0;
		});
		Dispatcher.on("NLExtractorGetDetectedFace", c -> {
			List<FaceResult> found = stream(c.need(0)).detected;
			if (c.i(1) < 0 || c.i(1) >= found.size()) {
				throw new Failure(Failure.INDEX_OUT_OF_RANGE, "face " + c.i(1) + " is out of range 0.." + found.size());
			}
			c.out(2, faceBytes(found.get(c.i(1))));
			return 0;
		});
		Dispatcher.on("NLExtractorDetectFacialFeatures", c -> {
			ByteBuffer f = ByteBuffer.wrap(c.struct(2)).order(ByteOrder.nativeOrder());
			Rectangle hint = new Rectangle(f.getInt(), f.getInt(), f.getInt(), f.getInt());
			FaceResult r = analyzeFace(c.need(0), Features.gray(Images.pixels(c.need(1))), hint);
			c.out(3, detailsBytes(r, Call.structSize(c.types[3])));
			return 0;
		});
		Dispatcher.on("NLExtractorExtract", c -> {
			Obj ex = c.need(0);
			FaceResult r = analyzeFace(ex, Features.gray(Images.pixels(c.need(1))), null);
			int status = r.status == 1 && boolParam(ex, 15) ? 8 : r.status;
			c.out(2, detailsBytes(r, Call.structSize(c.types[2])));
			c.out(3, status);
			c.out(4, status == 1 ? faceTemplate(r) : null);
			return 0;
		});
		Dispatcher.on("NLExtractorExtractStart", c -> {
			synchronized (c.need(0)) {
				c.need(0).data = new FaceStream();
			}
			return 0;
		});
		Dispatcher.on("NLExtractorExtractNext", c -> {
			Obj ex = c.need(0);
			FaceStream s = stream(ex);
			FaceResult r = analyzeFace(ex, Features.gray(Images.pixels(c.need(1))), null);
			s.frames.add(r);
			c.out(2, detailsBytes(r, Call.structSize(c.types[2])));
			c.out(3, s.frames.size() >= intParam(ex, 21) ? endFaces(ex, s)[1] : 0);
			return 0;
		});
		Dispatcher.on("NLExtractorExtractEnd", c -> {
			Obj ex = c.need(0);
			FaceStream s = stream(ex);
			int[] end = endFaces(ex, s);
			c.out(1, end[0]);
			c.out(2, end[1]);
			c.out(3, end[1] == 1 ? faceTemplate(s.frames.get(end[0])) : null);
			synchronized (ex) {
				ex.data = null;
			}
			return 0;
		});
		// irises
		Dispatcher.on("NEExtractorExtract", c -> {
			Obj ex = c.need(0);
			BufferedImage img = Images.pixels(c.need(1));
			if (boolParam(ex, 14)) {
				BufferedImage d = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
				java.awt.Graphics g = d.getGraphics();
				for (int y = 0; y < img.getHeight(); y++) {
					g.drawImage(img.getSubimage(0, y - y % 2, img.getWidth(), 1), 0, y, null);
				}
				g.dispose();
				img = d;
			}
			Features.Iris iris = Features.iris(img, intParam(ex, 10), intParam(ex, 11), intParam(ex, 12), intParam(ex, 13));
			ByteBuffer b = le(520);
			for (int k = 0; k < 2; k++) {
				b.position(260 * k).putInt(iris == null ? 0 : 1);
				for (Point p : iris == null ? new Point[0] : iris.boundary(k == 0 ? iris.pupil() : iris.outer())) {
					b.putInt(p.x).putInt(p.y);
				}
			}
			c.out(3, iris == null ? 2 : 1); // NEEExtractionStatus SEGMENTATION_FAILED or TEMPLATE_CREATED
			c.out(4, b.array());
			c.out(5, iris == null ? null : irisRecord(iris, c.i(2)));
			return 0;
		});
		// voices
		getter("NBiometricGetStatus", "Status");
		Dispatcher.on("NVoiceFromSoundBufferAndTemplate", c -> {
			Obj sound = c.need(0), record = c.need(1);
			Voice v = voice(Sound.samples(sound));
			Obj attributes = make("NSAttributes");
			attributes.props.put("Template", Obj.keep(record));
			attributes.props.put("PhraseId", record.props.getOrDefault("PhraseId", 0));
			attributes.props.put("VoiceStart", (long) Math.max(0, v.start) * Features.VOICE_FRAME_MS);
			attributes.props.put("VoiceDuration", (long) v.frames * Features.VOICE_FRAME_MS);
			attributes.props.put("VoiceDetected", v.voiced > 0);
			attributes.props.put("SoundLevel", soundLevel(Sound.samples(sound)));
			Obj voice = make("NVoice");
			voice.props.put("SoundBuffer", Obj.keep(sound));
			voice.props.put("PhraseId", attributes.props.get("PhraseId"));
			voice.props.put("Status", 1);
			attributes.owner = voice;
			voice.list("Object").add(Obj.keep(attributes));
			c.out(2, voice);
			return 0;
		});
		Dispatcher.on("NseCreate", c -> {
			c.out(0, make("NSExtractor"));
			return 0;
		});
		Dispatcher.on("NseExtractEx", c -> {
			voiceResult(c, c.need(0), c.i(1), voice(Sound.samples(c.need(2))), 3, 4, 5, 6);
			return 0;
		});
		Dispatcher.on("NseExtractStart", c -> {
			synchronized (c.need(0)) {
				c.need(0).data = new VoiceStream(c.i(1));
			}
			return 0;
		});
		Dispatcher.on("NseExtractNextEx", c -> {
			Obj ex = c.need(0);
			Sound.Samples s = Sound.samples(c.need(1));
			if (!(ex.data instanceof VoiceStream v)) {
				throw new Failure(Failure.INVALID_OPERATION, "extractNext before extractStart");
			}
			v.format = v.format == null ? s.format() : v.format;
			v.pcm.write(s.pcm());
			Voice all = voice(new Sound.Samples(v.format, v.pcm.toByteArray()));
			c.out(2, all.voiced > 0);
			c.out(3, voiceDone(ex, all) ? 1 : 0);
			return 0;
		});
		Dispatcher.on("NseExtractEndEx", c -> {
			Obj ex = c.need(0);
			if (!(ex.data instanceof VoiceStream v)) {
				throw new Failure(Failure.INVALID_OPERATION, "extractEnd before extractStart");
			}
			ex.data = null;
			byte[] pcm = v.pcm.toByteArray();
			Voice all = v.format == null ? new Voice(-1, 0, 0, null, 0, 0) : voice(new Sound.Samples(v.format, pcm));
			Obj r = voiceResult(c, ex, v.phraseId, all, 1, 2, 4, 5);
			if (r != null && c.p(3) != null) {
				int frame = (int) (v.format.getFrameRate() * Features.VOICE_FRAME_MS / 1000) * v.format.getFrameSize();
				c.out(3, Sound.buffer(v.format, java.util.Arrays.copyOfRange(pcm, all.start * frame, Math.min(pcm.length, (all.start + all.frames) * frame))));
			} else {
				c.out(3, null);
			}
			return 0;
		});
	}
}
