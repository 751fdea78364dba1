package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;

/**
 * Native stand-in: what the stand-in devices capture, generated: a camera frame shows a plain
 * face-like scene, a fingerprint or palm print scanner a ridge pattern around a core that differs
 * by position, an iris scanner an eye with a dark pupil and a textured iris ring, a microphone a
 * tone with noise.
 */
final class Captures {

	private Captures() {
	}

	/** A camera frame: an oval face with two eyes and a mouth on a plain background, moving a little from frame to frame. */
	static BufferedImage face(int width, int height, long frame) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(60, 80, 110));
		g.fillRect(0, 0, width, height);
		double cx = width / 2.0 + width * 0.03 * Math.sin(frame * 0.4), cy = height / 2.0 + height * 0.02 * Math.cos(frame * 0.3);
		double ry = height * 0.32, rx = ry * 0.75;
		g.setColor(new Color(222, 178, 148));
		fill(g, cx, cy, rx, ry);
		for (int side = -1; side <= 1; side += 2) {
			double ex = cx + side * rx * 0.4, ey = cy - ry * 0.18;
			g.setColor(Color.WHITE);
			fill(g, ex, ey, rx * 0.2, ry * 0.08);
			g.setColor(new Color(60, 40, 30));
			fill(g, ex, ey, ry * 0.07, ry * 0.07);
		}
		g.setColor(new Color(150, 60, 60));
		fill(g, cx, cy + ry * 0.5, rx * 0.35, ry * 0.06);
		g.dispose();
		return img;
	}

	private static void fill(Graphics2D g, double cx, double cy, double rx, double ry) {
		g.fill(new java.awt.geom.Ellipse2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry));
	}

	/**
	 * A fingerprint (or palm print) image: ridges of a few pixels' period around a core, concentric
	 * or spiralling, with ridge endings and forks, inside the contact area; the core, period, twist,
	 * shape and minutiae follow from the position.
	 */
	static BufferedImage ridges(int width, int height, int position) {
		Random r = new Random(7919L * position + width);
		double cx = width * (0.4 + 0.2 * r.nextDouble()), cy = height * (0.35 + 0.2 * r.nextDouble());
		double period = 8 + 3 * r.nextDouble();
		int twist = r.nextInt(3);
		double ax = 0.7 + 0.6 * r.nextDouble();
		// minutiae: points where a ridge ends or forks, each turning the ridge phase once around it
		int n = Math.min(30, width * height / 8000);
		double[] mx = new double[n], my = new double[n];
		int[] turn = new int[n];
		for (int i = 0; i < n; i++) {
			mx[i] = width * (0.15 + 0.7 * r.nextDouble());
			my[i] = height * (0.15 + 0.7 * r.nextDouble());
			turn[i] = r.nextBoolean() ? 1 : -1;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster raster = img.getRaster();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double ex = (x - width / 2.0) / (width * 0.45), ey = (y - height / 2.0) / (height * 0.47);
				double edge = 1 - (ex * ex + ey * ey);
				int v = 255;
				if (edge > 0) {
					double d = Math.sqrt(ax * (x - cx) * (x - cx) + (y - cy) * (y - cy) / ax);
					double phase = 2 * Math.PI * d / period + twist * Math.atan2(y - cy, x - cx);
					for (int i = 0; i < n; i++) {
						phase += turn[i] * Math.atan2(y - my[i], x - mx[i]);
					}
					double contrast = Math.min(1, edge * 8);
					v = (int) Math.round(255 - contrast * (120 + 110 * Math.cos(phase)) + r.nextGaussian() * 6);
				}
				raster.setSample(x, y, 0, Math.max(0, Math.min(255, v)));
			}
		}
		return img;
	}

	/** An eye: skin, a white sclera, an iris ring with radial texture and a dark pupil; its place follows the side. */
	static BufferedImage eye(int width, int height, int side) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		WritableRaster raster = img.getRaster();
		Random r = new Random(31L * side);
		double cx = width / 2.0 + (side == 2 ? -1 : side == 1 ? 1 : 0) * width * 0.04, cy = height / 2.0;
		double iris = height * 0.23, pupil = iris * 0.38;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dx = x - cx, dy = y - cy, d = Math.hypot(dx, dy);
				double sx = dx / (width * 0.36), sy = dy / (height * 0.3);
				int v;
				if (d < pupil) {
					v = 18;
				} else if (d < iris) {
					double a = Math.atan2(dy, dx);
					v = (int) (95 + 22 * Math.cos(28 * a + 3 * Math.sin(d / 6)) - 25 * (d - pupil) / (iris - pupil));
				} else if (sx * sx + sy * sy < 1) {
					v = 215;
				} else {
					v = 165 + (int) (20.0 * y / height);
				}
				raster.setSample(x, y, 0, Math.max(0, Math.min(255, v + (int) (r.nextGaussian() * 4))));
			}
		}
		return img;
	}

	/**
	 * Sound: a tone of the given frequency with noise, as signed little-endian PCM of the given
	 * sample size and channel count, starting at sample 'from' (so that chunks join up).
	 */
	static byte[] tone(float sampleRate, int bits, int channels, long from, int samples, double frequency, Random noise) {
		int bytes = bits / 8;
		byte[] pcm = new byte[samples * channels * bytes];
		double full = (1L << (bits - 1)) - 1;
		for (int i = 0, k = 0; i < samples; i++) {
			double s = 0.4 * Math.sin(2 * Math.PI * frequency * (from + i) / sampleRate) + 0.05 * noise.nextGaussian();
			long v = Math.round(Math.max(-1, Math.min(1, s)) * full);
			for (int ch = 0; ch < channels; ch++) {
				for (int b = 0; b < bytes; b++) {
					pcm[k++] = (byte) (v >> (8 * b));
				}
			}
		}
		return pcm;
	}
}
