package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Native stand-in: the engine's template scoring for callers outside the native calls (the
 * matching server stand-in), on saved NTemplate bytes.
 */
public final class Matching {

	private Matching() {
	}

	/**
	 * The score of the probe against each gallery template, as NMatcher scores them, with the
	 * matcher parameters (id to value) set over the defaults.
	 */
	public static int[] scores(byte[] probe, List<byte[]> gallery, Map<Integer, Integer> parameters) throws IOException {
		Type t = Type.named("NTemplate", "com.pelnenor.biometrics.NTemplate");
		Obj matcher = new Obj(Type.named("NMatcher", "com.pelnenor.biometrics.NMatcher")).ref();
		Obj a = Saved.load(new ByteArrayInputStream(probe), t).ref();
		try {
			parameters.forEach((id, value) -> matcher.props.put("#0:" + id, value));
			int[] scores = new int[gallery.size()];
			for (int i = 0; i < scores.length; i++) {
				Obj b = Saved.load(new ByteArrayInputStream(gallery.get(i)), t).ref();
				try {
					scores[i] = Engine.templateScore(matcher, a, b);
				} finally {
					b.unref();
				}
			}
			return scores;
		} finally {
			a.unref();
			matcher.unref();
		}
	}
}
