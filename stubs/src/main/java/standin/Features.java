package standin;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Native stand-in: the plain feature extraction and comparison behind the engine. Every result is
 * computed from the pixels or samples given: finger and palm minutiae from a thinned ridge image,
 * cores and deltas from the orientation field; a face from the region that stands out from the
 * image's border, eyes as the darkest spots of its upper half, and a template of eye-aligned
 * intensities; an iris from the dark pupil and the strongest ring around it, coded by the signs of
 * the angular intensity changes; a voice from its voiced frames' spectral shape. Similarities are
 * 0 to 1 (1 for the same sample); a score grows linearly from 0, at the similarity that samples
 * of different sources still reach, to 48 (the matchers' default threshold) at the similarity
 * of a sure match.
 */
final class Features {

	private Features() {
	}

	/** A score from a similarity: 0 up to chance, 48 at sure. */
	static int score(double similarity, double chance, double sure) {
		return (int) Math.max(0, Math.round(48 * (similarity - chance) / (sure - chance)));
	}

	/** The image as rows of 0..255 gray values. */
	static int[][] gray(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		int[][] g = new int[h][w];
		boolean gray = image.getType() == BufferedImage.TYPE_BYTE_GRAY;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (gray) {
					g[y][x] = image.getRaster().getSample(x, y, 0);
				} else {
					int p = image.getRGB(x, y);
					g[y][x] = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
				}
			}
		}
		return g;
	}

	static double[] meanStd(int[][] g, int x0, int y0, int x1, int y1) {
		double s = 0, s2 = 0;
		int n = 0;
		for (int y = Math.max(0, y0); y < Math.min(g.length, y1); y++) {
			for (int x = Math.max(0, x0); x < Math.min(g[0].length, x1); x++) {
				s += g[y][x];
				s2 += (double) g[y][x] * g[y][x];
				n++;
			}
		}
		if (n == 0) {
			return new double[] {0, 0};
		}
		double m = s / n;
		return new double[] {m, Math.sqrt(Math.max(0, s2 / n - m * m))};
	}

	/** Mean of the (2r+1)-square around each pixel, from an integral image. */
	static double[][] boxMean(int[][] g, int r) {
		int h = g.length, w = g[0].length;
		long[][] in = new long[h + 1][w + 1];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				in[y + 1][x + 1] = g[y][x] + in[y][x + 1] + in[y + 1][x] - in[y][x];
			}
		}
		double[][] m = new double[h][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int ya = Math.max(0, y - r), yb = Math.min(h, y + r + 1), xa = Math.max(0, x - r), xb = Math.min(w, x + r + 1);
				m[y][x] = (double) (in[yb][xb] - in[ya][xb] - in[yb][xa] + in[ya][xa]) / ((yb - ya) * (xb - xa));
			}
		}
		return m;
	}

	static byte angle(double radians) {
		return (byte) Math.floorMod((int) Math.round(radians / (2 * Math.PI) * 256), 256);
	}

	static double radians(int angle) {
		return (angle & 255) * 2 * Math.PI / 256;
	}

	// fingers and palms

	/** What finger extraction finds; minutiae as {x, y, type (1 end, 2 bifurcation), angle (256 a turn), quality}. */
	static final class Finger {

		int quality;
		final List<int[]> minutiae = new ArrayList<>();
		final List<int[]> cores = new ArrayList<>();
		final List<int[]> deltas = new ArrayList<>();
		/** For each minutia, its neighbours as {index, ridge count}. */
		final List<int[][]> neighbors = new ArrayList<>();
	}

	private static final int BLOCK = 16;
	private static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
	private static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};

	/** Finds the minutiae, cores and deltas of a finger or palm image; null when it shows no ridges. */
	static Finger finger(BufferedImage image, int neighborCount) {
		int[][] g = gray(image);
		int h = g.length, w = g[0].length;
		if (w < 2 * BLOCK || h < 2 * BLOCK) {
			return null;
		}
		int bw = w / BLOCK, bh = h / BLOCK;
		boolean[][] fg = new boolean[bh][bw];
		double contrast = 0;
		int fgCount = 0;
		for (int by = 0; by < bh; by++) {
			for (int bx = 0; bx < bw; bx++) {
				double sd = meanStd(g, bx * BLOCK, by * BLOCK, bx * BLOCK + BLOCK, by * BLOCK + BLOCK)[1];
				if (sd > 12) {
					fg[by][bx] = true;
					contrast += sd;
					fgCount++;
				}
			}
		}
		if (fgCount == 0) {
			return null;
		}
		Finger f = new Finger();
		f.quality = (int) Math.min(100, Math.round(100.0 * fgCount / (bw * bh) * Math.min(1, contrast / fgCount / 40) * 1.5));
		double[][] mean = boxMean(g, 7);
		boolean[][] ridge = new boolean[h][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				ridge[y][x] = inside(fg, x, y) && g[y][x] < mean[y][x];
			}
		}
		ridge = majority(ridge);
		boolean[][] skel = thin(ridge);
		double[][] orient = orientation(g, fg);
		List<int[]> found = new ArrayList<>();
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				if (!skel[y][x] || !interior(fg, x, y)) {
					continue;
				}
				int cn = 0;
				for (int k = 0; k < 8; k++) {
					cn += Math.abs(b(skel, x + DX[k], y + DY[k]) - b(skel, x + DX[(k + 1) % 8], y + DY[(k + 1) % 8]));
				}
				cn /= 2;
				if (cn == 1 || cn == 3) {
					found.add(new int[] {x, y, cn == 1 ? 1 : 2, minutiaAngle(skel, x, y, cn), 0});
				}
			}
		}
		// minutiae closer than the ridge spacing are breaks or spurs, not features
		boolean[] drop = new boolean[found.size()];
		for (int i = 0; i < found.size(); i++) {
			for (int j = i + 1; j < found.size(); j++) {
				int[] a = found.get(i), c = found.get(j);
				if ((a[0] - c[0]) * (a[0] - c[0]) + (a[1] - c[1]) * (a[1] - c[1]) < 36) {
					drop[i] = drop[j] = true;
				}
			}
		}
		for (int i = 0; i < found.size() && f.minutiae.size() < 255; i++) {
			if (!drop[i]) {
				int[] m = found.get(i);
				m[4] = (int) Math.min(100, Math.round(meanStd(g, m[0] - 8, m[1] - 8, m[0] + 8, m[1] + 8)[1] * 2));
				f.minutiae.add(m);
			}
		}
		singularities(f, orient, fg);
		for (int i = 0; i < f.minutiae.size() && neighborCount > 0; i++) {
			f.neighbors.add(neighbors(f.minutiae, i, neighborCount, ridge));
		}
		return f;
	}

	private static boolean inside(boolean[][] fg, int x, int y) {
		int bx = x / BLOCK, by = y / BLOCK;
		return by < fg.length && bx < fg[0].length && fg[by][bx];
	}

	/** Whether the pixel's block and its eight neighbour blocks are all foreground. */
	private static boolean interior(boolean[][] fg, int x, int y) {
		int bx = x / BLOCK, by = y / BLOCK;
		for (int j = by - 1; j <= by + 1; j++) {
			for (int i = bx - 1; i <= bx + 1; i++) {
				if (j < 0 || i < 0 || j >= fg.length || i >= fg[0].length || !fg[j][i]) {
					return false;
				}
			}
		}
		return true;
	}

	private static int b(boolean[][] m, int x, int y) {
		return y >= 0 && x >= 0 && y < m.length && x < m[0].length && m[y][x] ? 1 : 0;
	}

	private static boolean[][] majority(boolean[][] m) {
		int h = m.length, w = m[0].length;
		boolean[][] r = new boolean[h][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int n = 0;
				for (int j = -1; j <= 1; j++) {
					for (int i = -1; i <= 1; i++) {
						n += b(m, x + i, y + j);
					}
				}
				r[y][x] = n >= 5;
			}
		}
		return r;
	}

	/** Zhang-Suen thinning to one-pixel-wide ridges. */
	private static boolean[][] thin(boolean[][] src) {
		int h = src.length, w = src[0].length;
		boolean[][] m = new boolean[h][];
		for (int y = 0; y < h; y++) {
			m[y] = src[y].clone();
		}
		List<int[]> gone = new ArrayList<>();
		for (boolean changed = true; changed;) {
			changed = false;
			for (int pass = 0; pass < 2; pass++) {
				gone.clear();
				for (int y = 1; y < h - 1; y++) {
					for (int x = 1; x < w - 1; x++) {
						if (!m[y][x]) {
							continue;
						}
						int n = 0, t = 0;
						for (int k = 0; k < 8; k++) {
							n += b(m, x + DX[k], y + DY[k]);
							if (b(m, x + DX[k], y + DY[k]) == 0 && b(m, x + DX[(k + 1) % 8], y + DY[(k + 1) % 8]) == 1) {
								t++;
							}
						}
						int p2 = b(m, x, y - 1), p4 = b(m, x + 1, y), p6 = b(m, x, y + 1), p8 = b(m, x - 1, y);
						boolean c = pass == 0 ? p2 * p4 * p6 == 0 && p4 * p6 * p8 == 0 : p2 * p4 * p8 == 0 && p2 * p6 * p8 == 0;
						if (n >= 2 && n <= 6 && t == 1 && c) {
							gone.add(new int[] {x, y});
						}
					}
				}
				for (int[] p : gone) {
					m[p[1]][p[0]] = false;
				}
				changed |= !gone.isEmpty();
			}
		}
		return m;
	}

	/** The direction a minutia points: away from where its ridge comes from (the stem of a bifurcation). */
	private static int minutiaAngle(boolean[][] skel, int x, int y, int cn) {
		List<double[]> ends = new ArrayList<>();
		for (int k = 0; k < 8; k++) {
			int sx = x + DX[k], sy = y + DY[k];
			if (b(skel, sx, sy) == 0 || k % 2 == 1 && (b(skel, x + DX[(k + 1) % 8], y + DY[(k + 1) % 8]) == 1 || b(skel, x + DX[(k + 7) % 8], y + DY[(k + 7) % 8]) == 1)) {
				continue;
			}
			int px = x, py = y, cx = sx, cy = sy;
			for (int step = 0; step < 10; step++) {
				int nx = -1, ny = -1;
				for (int j = 0; j < 8 && nx < 0; j++) {
					int tx = cx + DX[j], ty = cy + DY[j];
					if (b(skel, tx, ty) == 1 && !(tx == px && ty == py) && !(tx == x && ty == y) && Math.abs(tx - px) + Math.abs(ty - py) > 1) {
						nx = tx;
						ny = ty;
					}
				}
				if (nx < 0) {
					break;
				}
				px = cx;
				py = cy;
				cx = nx;
				cy = ny;
			}
			double dx = cx - x, dy = cy - y, len = Math.max(1e-9, Math.hypot(dx, dy));
			ends.add(new double[] {dx / len, dy / len});
		}
		if (ends.isEmpty()) {
			return 0;
		}
		double[] stem = ends.get(0);
		if (cn == 3 && ends.size() > 1) {
			double best = Double.MAX_VALUE;
			for (double[] e : ends) {
				double dot = 0;
				for (double[] o : ends) {
					dot += o == e ? 0 : e[0] * o[0] + e[1] * o[1];
				}
				if (dot < best) {
					best = dot;
					stem = e;
				}
			}
		}
		return angle(Math.atan2(-stem[1], -stem[0])) & 255;
	}

	/** Ridge orientation (0..pi) of each block, from the smoothed doubled-angle gradients. */
	private static double[][] orientation(int[][] g, boolean[][] fg) {
		int bh = fg.length, bw = fg[0].length;
		double[][] gxx = new double[bh][bw], gyy = new double[bh][bw], gxy = new double[bh][bw];
		for (int y = 1; y < bh * BLOCK - 1; y++) {
			for (int x = 1; x < bw * BLOCK - 1; x++) {
				double dx = g[y][x + 1] - g[y][x - 1], dy = g[y + 1][x] - g[y - 1][x];
				gxx[y / BLOCK][x / BLOCK] += dx * dx - dy * dy;
				gxy[y / BLOCK][x / BLOCK] += 2 * dx * dy;
			}
		}
		double[][] o = new double[bh][bw];
		for (int by = 0; by < bh; by++) {
			for (int bx = 0; bx < bw; bx++) {
				double a = 0, c = 0;
				for (int j = by - 1; j <= by + 1; j++) {
					for (int i = bx - 1; i <= bx + 1; i++) {
						if (j >= 0 && i >= 0 && j < bh && i < bw) {
							a += gxx[j][i];
							c += gxy[j][i];
						}
					}
				}
				o[by][bx] = (Math.atan2(c, a) / 2 + Math.PI / 2 + Math.PI) % Math.PI;
			}
		}
		return o;
	}

	/** Cores and deltas where the orientation field turns by half a turn around a block (Poincare index). */
	private static void singularities(Finger f, double[][] o, boolean[][] fg) {
		int[][] ring = {{-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}};
		for (int by = 1; by < fg.length - 1; by++) {
			for (int bx = 1; bx < fg[0].length - 1; bx++) {
				if (!interior(fg, bx * BLOCK, by * BLOCK)) {
					continue;
				}
				double sum = 0;
				for (int k = 0; k < 8; k++) {
					double d = o[by + ring[(k + 1) % 8][1]][bx + ring[(k + 1) % 8][0]] - o[by + ring[k][1]][bx + ring[k][0]];
					d = d > Math.PI / 2 ? d - Math.PI : d < -Math.PI / 2 ? d + Math.PI : d;
					sum += d;
				}
				int x = bx * BLOCK + BLOCK / 2, y = by * BLOCK + BLOCK / 2;
				int a = angle(o[by][bx]) & 255;
				if (Math.abs(sum - Math.PI) < 0.5 && !near(f.cores, x, y)) {
					f.cores.add(new int[] {x, y, a});
				} else if (Math.abs(sum + Math.PI) < 0.5 && !near(f.deltas, x, y)) {
					f.deltas.add(new int[] {x, y, a, (a + 85) & 255, (a + 171) & 255});
				}
			}
		}
	}

	private static boolean near(List<int[]> points, int x, int y) {
		for (int[] p : points) {
			if (Math.abs(p[0] - x) <= 2 * BLOCK && Math.abs(p[1] - y) <= 2 * BLOCK) {
				return true;
			}
		}
		return false;
	}

	/** The nearest minutiae of minutia i with the number of ridges crossed on the way to each. */
	private static int[][] neighbors(List<int[]> ms, int i, int count, boolean[][] ridge) {
		int[] m = ms.get(i);
		List<int[]> others = new ArrayList<>();
		for (int j = 0; j < ms.size(); j++) {
			if (j != i) {
				others.add(new int[] {j, (ms.get(j)[0] - m[0]) * (ms.get(j)[0] - m[0]) + (ms.get(j)[1] - m[1]) * (ms.get(j)[1] - m[1])});
			}
		}
		others.sort((a, c) -> Integer.compare(a[1], c[1]));
		int[][] r = new int[Math.min(count, others.size())][];
		for (int k = 0; k < r.length; k++) {
			int[] n = ms.get(others.get(k)[0]);
			int steps = (int) Math.ceil(Math.sqrt(others.get(k)[1])), crossings = 0;
			boolean was = true;
			for (int s = 1; s <= steps; s++) {
				boolean on = ridge[m[1] + (n[1] - m[1]) * s / steps][m[0] + (n[0] - m[0]) * s / steps];
				crossings += on && !was ? 1 : 0;
				was = on;
			}
			r[k] = new int[] {others.get(k)[0], Math.min(127, crossings)};
		}
		return r;
	}

	/**
	 * Similarity of two minutia sets: the best alignment of one to the other (a rotation within
	 * maxRotation, in 256ths of a turn, and a shift) taken from each pair of alike minutiae with
	 * alike distances to their nearest minutia, and the share of minutiae it pairs up within 10
	 * pixels and 1/16 turn. At high speed only every other probe minutia proposes alignments.
	 */
	static double minutiaSimilarity(List<int[]> a, List<int[]> b, int maxRotation, boolean fast) {
		if (a.isEmpty() || b.isEmpty()) {
			return 0;
		}
		double[] na = nearest(a), nb = nearest(b);
		int w = 1, h = 1;
		for (int[] s : b) {
			w = Math.max(w, s[0] / 10 + 2);
			h = Math.max(h, s[1] / 10 + 2);
		}
		List<List<Integer>> cells = new ArrayList<>();
		for (int k = 0; k < w * h; k++) {
			cells.add(new ArrayList<>());
		}
		for (int k = 0; k < b.size(); k++) {
			cells.get(b.get(k)[1] / 10 * w + b.get(k)[0] / 10).add(k);
		}
		int best = 0;
		boolean[] used = new boolean[b.size()];
		for (int i = 0; i < a.size() && best < a.size(); i += fast ? 2 : 1) {
			int[] p = a.get(i);
			for (int j = 0; j < b.size(); j++) {
				int[] q = b.get(j);
				int rot = (byte) (q[3] - p[3]);
				if (q[2] != p[2] || Math.abs(rot) > maxRotation || Math.abs(na[i] - nb[j]) > 6) {
					continue;
				}
				double t = radians(rot), cos = Math.cos(t), sin = Math.sin(t);
				java.util.Arrays.fill(used, false);
				int n = 0;
				for (int[] r : a) {
					double x = q[0] + (r[0] - p[0]) * cos - (r[1] - p[1]) * sin, y = q[1] + (r[0] - p[0]) * sin + (r[1] - p[1]) * cos;
					n += pair(b, cells, w, h, used, x, y, r[3] + rot) ? 1 : 0;
				}
				best = Math.max(best, n);
			}
		}
		return best < 3 ? 0 : (double) best * best / ((double) a.size() * b.size());
	}

	/** Each minutia's distance to its nearest other minutia. */
	private static double[] nearest(List<int[]> m) {
		double[] d = new double[m.size()];
		for (int i = 0; i < d.length; i++) {
			d[i] = Double.MAX_VALUE;
			for (int j = 0; j < d.length; j++) {
				d[i] = j == i ? d[i] : Math.min(d[i], Math.hypot(m.get(i)[0] - m.get(j)[0], m.get(i)[1] - m.get(j)[1]));
			}
		}
		return d;
	}

	/** Pairs the first unused minutia of b (found through its 10-pixel cells) within 10 pixels of (x, y) and 1/16 turn of angle. */
	private static boolean pair(List<int[]> b, List<List<Integer>> cells, int w, int h, boolean[] used, double x, double y, int angle) {
		int gx = (int) Math.floor(x / 10), gy = (int) Math.floor(y / 10);
		for (int cy = Math.max(0, gy - 1); cy <= Math.min(h - 1, gy + 1); cy++) {
			for (int cx = Math.max(0, gx - 1); cx <= Math.min(w - 1, gx + 1); cx++) {
				for (int k : cells.get(cy * w + cx)) {
					int[] s = b.get(k);
					if (!used[k] && Math.abs(s[0] - x) < 10 && Math.abs(s[1] - y) < 10 && Math.abs((byte) (s[3] - angle)) <= 16) {
						used[k] = true;
						return true;
					}
				}
			}
		}
		return false;
	}

	// faces

	/** A face found in an image: its rectangle, detection confidence (0..100) and pixel region. */
	record Face(Rectangle rect, double confidence, boolean[][] region) {
	}

	/** The faces of an image, largest first: the regions that stand out from the image's border. */
	static List<Face> faces(int[][] g) {
		List<Face> faces = new ArrayList<>();
		int h = g.length, w = g[0].length;
		if (w < 32 || h < 32) {
			return faces;
		}
		int bx = Math.max(1, w / 25), by = Math.max(1, h / 25);
		List<Integer> border = new ArrayList<>();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (x < bx || y < by || x >= w - bx || y >= h - by) {
					border.add(g[y][x]);
				}
			}
		}
		border.sort(null);
		int bg = border.get(border.size() / 2);
		border.replaceAll(v -> Math.abs(v - bg));
		border.sort(null);
		double limit = Math.max(20, 4.5 * border.get(border.size() / 2));
		double[][] m = boxMean(g, 2);
		boolean[][] fg = new boolean[h][w], seen = new boolean[h][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				fg[y][x] = Math.abs(m[y][x] - bg) > limit;
			}
		}
		int min = Math.max(400, w * h / 50);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (!fg[y][x] || seen[y][x]) {
					continue;
				}
				boolean[][] region = new boolean[h][w];
				java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<>();
				queue.add(new int[] {x, y});
				seen[y][x] = true;
				int x0 = x, x1 = x, y0 = y, y1 = y, area = 0;
				double sum = 0;
				while (!queue.isEmpty()) {
					int[] p = queue.poll();
					region[p[1]][p[0]] = true;
					area++;
					sum += g[p[1]][p[0]];
					x0 = Math.min(x0, p[0]);
					x1 = Math.max(x1, p[0]);
					y0 = Math.min(y0, p[1]);
					y1 = Math.max(y1, p[1]);
					for (int k = 0; k < 8; k += 2) {
						int qx = p[0] + DX[k], qy = p[1] + DY[k];
						if (qx >= 0 && qy >= 0 && qx < w && qy < h && fg[qy][qx] && !seen[qy][qx]) {
							seen[qy][qx] = true;
							queue.add(new int[] {qx, qy});
						}
					}
				}
				if (area >= min) {
					Rectangle r = new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
					double fill = (double) area / (r.width * r.height);
					faces.add(new Face(r, Math.min(100, 100 * Math.min(1, fill / 0.7) * Math.min(1, Math.abs(sum / area - bg) / 40)), region));
				}
			}
		}
		faces.sort((a, c) -> Integer.compare(c.rect.width * c.rect.height, a.rect.width * a.rect.height));
		return faces;
	}

	/**
	 * The darkest spot (its box mean most below the face's mean) in a part of a face; {x, y,
	 * confidence 0..100}, confidence 0 when nothing there is darker than the face by 20 levels.
	 */
	static int[] darkest(int[][] g, double[][] m, Face f, double fx0, double fy0, double fx1, double fy1) {
		Rectangle r = f.rect;
		double faceMean = meanStd(g, r.x + r.width / 4, r.y + r.height / 4, r.x + 3 * r.width / 4, r.y + 3 * r.height / 4)[0];
		int bx = -1, by = -1;
		double best = Double.MAX_VALUE;
		long sx = 0, sy = 0, n = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int y = (int) (r.y + fy0 * r.height); y < r.y + fy1 * r.height && y < g.length; y++) {
				for (int x = (int) (r.x + fx0 * r.width); x < r.x + fx1 * r.width && x < g[0].length; x++) {
					if (x < 0 || y < 0 || !f.region[y][x] && !insideHole(f, x, y)) {
						continue;
					}
					if (pass == 0 && m[y][x] < best) {
						best = m[y][x];
						bx = x;
						by = y;
					} else if (pass == 1 && m[y][x] <= best + 2 && Math.abs(x - bx) + Math.abs(y - by) < r.width / 8) {
						sx += x;
						sy += y;
						n++;
					}
				}
			}
		}
		int conf = n == 0 ? 0 : (int) Math.min(100, Math.max(0, (faceMean - best) * 1.5));
		return n == 0 ? new int[] {bx, by, 0} : new int[] {(int) (sx / n), (int) (sy / n), conf < 30 ? 0 : conf};
	}

	/** Whether a pixel lies between region pixels on its row (inside the face outline). */
	private static boolean insideHole(Face f, int x, int y) {
		boolean left = false, right = false;
		for (int i = x; i >= f.rect.x && !left; i--) {
			left = f.region[y][i];
		}
		for (int i = x; i < f.rect.x + f.rect.width && !right; i++) {
			right = f.region[y][i];
		}
		return left && right;
	}

	/** The face's intensities sampled on a 24 x 32 grid placed by the eyes, normalized to mean 0 and length 1. */
	static float[] faceFeatures(int[][] g, int rx, int ry, int lx, int ly) {
		double[][] m = boxMean(g, 1);
		double ex = lx - rx, ey = ly - ry, cx = (lx + rx) / 2.0, cy = (ly + ry) / 2.0;
		float[] v = new float[24 * 32];
		for (int j = 0; j < 32; j++) {
			for (int i = 0; i < 24; i++) {
				double u = -1 + 2.0 * i / 23, t = -0.8 + 2.4 * j / 31;
				int x = (int) Math.round(cx + u * ex - t * ey), y = (int) Math.round(cy + u * ey + t * ex);
				v[j * 24 + i] = (float) m[Math.max(0, Math.min(g.length - 1, y))][Math.max(0, Math.min(g[0].length - 1, x))];
			}
		}
		return normalize(v);
	}

	static float[] normalize(float[] v) {
		double s = 0, n = 0;
		for (float x : v) {
			s += x;
		}
		s /= v.length;
		for (int i = 0; i < v.length; i++) {
			v[i] -= s;
			n += v[i] * v[i];
		}
		n = Math.sqrt(n);
		for (int i = 0; i < v.length && n > 0; i++) {
			v[i] /= n;
		}
		return v;
	}

	/** Correlation of two normalized vectors, 0 when negative. */
	static double correlation(float[] a, float[] b) {
		if (a == null || b == null || a.length != b.length) {
			return 0;
		}
		double s = 0;
		for (int i = 0; i < a.length; i++) {
			s += a[i] * b[i];
		}
		return Math.max(0, s);
	}

	// irises

	static final int IRIS_RINGS = 8, IRIS_ANGLES = 128;

	/**
	 * An iris: pupil centre and radius, iris radius, and its code: for each of IRIS_RINGS x
	 * IRIS_ANGLES places, 1 where the intensity rises along the ring, 2 where it falls, 0 where it
	 * is flat.
	 */
	record Iris(int x, int y, int pupil, int outer, byte[] code) {

		Point[] boundary(int r) {
			Point[] p = new Point[32];
			for (int i = 0; i < 32; i++) {
				double t = 2 * Math.PI * i / 32;
				p[i] = new Point((int) Math.round(x + r * Math.cos(t)), (int) Math.round(y + r * Math.sin(t)));
			}
			return p;
		}
	}

	/**
	 * Finds the pupil (the dark region around the darkest spot) and the iris (the circle around it
	 * where the intensity rises most), with radii within the bounds given; null when either is missing.
	 */
	static Iris iris(BufferedImage image, int innerFrom, int innerTo, int outerFrom, int outerTo) {
		int[][] g = gray(image);
		int h = g.length, w = g[0].length;
		if (w < 48 || h < 48 || meanStd(g, 0, 0, w, h)[1] < 8) {
			return null;
		}
		double[][] m = boxMean(g, 3);
		int px = 0, py = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (m[y][x] < m[py][px]) {
					px = x;
					py = y;
				}
			}
		}
		double limit = m[py][px] + 25;
		long sx = 0, sy = 0, area = 0;
		java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<>();
		boolean[][] seen = new boolean[h][w];
		queue.add(new int[] {px, py});
		seen[py][px] = true;
		while (!queue.isEmpty()) {
			int[] p = queue.poll();
			sx += p[0];
			sy += p[1];
			area++;
			for (int k = 0; k < 8; k += 2) {
				int qx = p[0] + DX[k], qy = p[1] + DY[k];
				if (qx >= 0 && qy >= 0 && qx < w && qy < h && !seen[qy][qx] && g[qy][qx] <= limit) {
					seen[qy][qx] = true;
					queue.add(new int[] {qx, qy});
				}
			}
		}
		int cx = (int) (sx / area), cy = (int) (sy / area), rp = (int) Math.round(Math.sqrt(area / Math.PI));
		if (rp < Math.max(3, innerFrom) || rp > innerTo || meanStd(g, cx - 3 * rp, cy - 3 * rp, cx + 3 * rp, cy + 3 * rp)[0] - m[py][px] < 30) {
			return null;
		}
		int bestR = -1;
		double bestRise = 12;
		for (int r = Math.max((int) (rp * 1.5), outerFrom); r <= outerTo; r++) {
			double rise = ring(g, cx, cy, r + 2) - ring(g, cx, cy, r - 2);
			if (!Double.isNaN(rise) && rise > bestRise) {
				bestRise = rise;
				bestR = r;
			}
		}
		if (bestR < 0) {
			return null;
		}
		byte[] code = new byte[IRIS_RINGS * IRIS_ANGLES];
		double[][] polar = new double[IRIS_RINGS][IRIS_ANGLES];
		for (int i = 0; i < IRIS_RINGS; i++) {
			double r = rp + (bestR - rp) * (0.15 + 0.7 * i / (IRIS_RINGS - 1));
			for (int j = 0; j < IRIS_ANGLES; j++) {
				double t = 2 * Math.PI * j / IRIS_ANGLES;
				int x = (int) Math.round(cx + r * Math.cos(t)), y = (int) Math.round(cy + r * Math.sin(t));
				polar[i][j] = m[Math.max(0, Math.min(h - 1, y))][Math.max(0, Math.min(w - 1, x))];
			}
		}
		for (int i = 0; i < IRIS_RINGS; i++) {
			for (int j = 0; j < IRIS_ANGLES; j++) {
				double d = polar[i][(j + 2) % IRIS_ANGLES] - polar[i][j];
				code[i * IRIS_ANGLES + j] = (byte) (d > 2 ? 1 : d < -2 ? 2 : 0);
			}
		}
		return new Iris(cx, cy, rp, bestR, code);
	}

	/** Mean intensity on a circle, from the points inside the image; NaN when none is. */
	private static double ring(int[][] g, int cx, int cy, int r) {
		double s = 0;
		int n = 0;
		for (int k = 0; k < 64; k++) {
			double t = 2 * Math.PI * k / 64;
			int x = (int) Math.round(cx + r * Math.cos(t)), y = (int) Math.round(cy + r * Math.sin(t));
			if (x >= 0 && y >= 0 && y < g.length && x < g[0].length) {
				s += g[y][x];
				n++;
			}
		}
		return n < 32 ? Double.NaN : s / n;
	}

	/**
	 * Similarity of two iris codes: 1 - 2 x the smallest share of differing places (of those not
	 * flat in either) over the angular shifts within maxRotation (256ths of a turn); at high speed
	 * every other shift is tried.
	 */
	static double irisSimilarity(byte[] a, byte[] b, int maxRotation, boolean fast) {
		if (a == null || b == null || a.length != b.length) {
			return 0;
		}
		int max = maxRotation * IRIS_ANGLES / 256;
		double best = 0;
		for (int s = -max; s <= max; s += fast ? 2 : 1) {
			int diff = 0, valid = 0;
			for (int i = 0; i < IRIS_RINGS; i++) {
				for (int j = 0; j < IRIS_ANGLES; j++) {
					int x = a[i * IRIS_ANGLES + j], y = b[i * IRIS_ANGLES + Math.floorMod(j + s, IRIS_ANGLES)];
					valid += x != 0 && y != 0 ? 1 : 0;
					diff += x != 0 && y != 0 && x != y ? 1 : 0;
				}
			}
			best = valid < a.length / 16 ? best : Math.max(best, 1 - 2.0 * diff / valid);
		}
		return best;
	}

	// voices

	static final int VOICE_FRAME_MS = 20, VOICE_BANDS = 24;

	/** The samples of a sound buffer as mono values of -1..1. */
	static float[] mono(Sound.Samples s) {
		javax.sound.sampled.AudioFormat f = s.format();
		int bytes = Math.max(1, f.getSampleSizeInBits() / 8), ch = Math.max(1, f.getChannels()), frame = bytes * ch;
		float[] v = new float[s.pcm().length / frame];
		boolean signed = f.getEncoding() == javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED;
		for (int i = 0; i < v.length; i++) {
			double sum = 0;
			for (int c = 0; c < ch; c++) {
				int o = i * frame + c * bytes, x;
				if (bytes == 1) {
					x = signed ? s.pcm()[o] : (s.pcm()[o] & 255) - 128;
					sum += x / 128.0;
				} else {
					int lo = s.pcm()[f.isBigEndian() ? o + 1 : o] & 255, hi = s.pcm()[f.isBigEndian() ? o : o + 1];
					x = signed ? (hi << 8) | lo : ((hi & 255) << 8 | lo) - 32768;
					sum += x / 32768.0;
				}
			}
			v[i] = (float) (sum / ch);
		}
		return v;
	}

	/** Level (RMS) of each 20 ms frame. */
	static double[] levels(float[] v, float rate) {
		int n = Math.max(1, (int) (rate * VOICE_FRAME_MS / 1000));
		double[] l = new double[v.length / n];
		for (int k = 0; k < l.length; k++) {
			double s = 0;
			for (int i = k * n; i < k * n + n; i++) {
				s += v[i] * v[i];
			}
			l[k] = Math.sqrt(s / n);
		}
		return l;
	}

	/** A frame is voiced when its level is above -40 dB of full scale. */
	static boolean voiced(double level) {
		return level > 0.01;
	}

	/** The spectral shape of the voiced frames: mean log energy in bands of 100 Hz to 4 kHz, normalized. */
	static float[] voiceFeatures(float[] v, float rate, double[] levels) {
		int n = Math.max(1, (int) (rate * VOICE_FRAME_MS / 1000));
		float[] mean = new float[VOICE_BANDS];
		int frames = 0;
		for (int k = 0; k < levels.length; k++) {
			if (!voiced(levels[k])) {
				continue;
			}
			double[] e = new double[VOICE_BANDS];
			double total = 0;
			for (int b = 0; b < VOICE_BANDS; b++) {
				double freq = 100 * Math.pow(40, (double) b / (VOICE_BANDS - 1)), re = 0, im = 0;
				for (int i = 0; i < n; i++) {
					double t = 2 * Math.PI * freq * i / rate, win = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / n);
					re += v[k * n + i] * win * Math.cos(t);
					im += v[k * n + i] * win * Math.sin(t);
				}
				e[b] = Math.log(1e-6 + re * re + im * im);
				total += e[b];
			}
			for (int b = 0; b < VOICE_BANDS; b++) {
				mean[b] += (float) (e[b] - total / VOICE_BANDS);
			}
			frames++;
		}
		return frames == 0 ? null : normalize(mean);
	}
}
