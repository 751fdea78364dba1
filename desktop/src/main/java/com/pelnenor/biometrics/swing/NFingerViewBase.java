/*
 * Paints a fingerprint image with its minutiae, cores and deltas, lets the mouse hover over and
 * select one feature at a time, and draws a minimum spanning tree over mated minutiae. Subclasses
 * supply the native feature lists and convert each native element into the nested Core, Minutia,
 * Delta and MinutiaNeighbor value types. Their coordinates are in 500 DPI template units and are
 * scaled by horzResolution and vertResolution whenever they are drawn or hit-tested. dataChanged
 * derives those resolutions and the view size from the images and the template, so most setters
 * call it again after a change. Mouse events go first to the active tool and otherwise to
 * selection or hover, and paintComponent draws image, features, tree, selection and tool overlay
 * in that order inside the image transform set up by paint. The tree needs setMatedMinutiae
 * followed by prepareTree or setTree, after which a Swing timer cycles the pulse ring around the
 * selected tree minutia.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.swing.NView;
import com.pelnenor.util.NIndexPair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.Timer;
import javax.swing.ToolTipManager;

/** This control allows visualizing fingerprint image. It displays minutiae (and its neighbors), minutiae pairs (tree) and singular points. */
public abstract class NFingerViewBase<M, C, D, MN> extends NView {

	/**
	 * Chooses which NViewImage drawBitmap paints and whose transform transformPoint inverts. For
	 * NONE no bitmap is painted, transformPoint uses an identity transform and dataChanged sets
	 * oddQuadrantRotate to false, while paint still applies the original image's transform.
	 */
	public enum ShownImage {
		/** No image shown. */
		NONE,
		/** Raw image being shown. */
		ORIGINAL,
		/** Result image being shown. */
		RESULT
	}

	/**
	 * Where drawTreeElements writes each tree vertex number: nowhere, two pixels right of and
	 * below the minutia mark, in boxed columns along the left and right edges with a line to the
	 * minutia, or both ways at once.
	 */
	public enum MinutiaNumberDisplayFormat {
		DONT_DISPLAY, CLOSE_TO_MINUTIA, CLOSE_TO_FINGERPRINT, BOTH
	}

	/**
	 * Builds a spanning tree over minutia indexes from a list of weighted edges by growing it from
	 * the lowest vertex index, each time adding the lightest edge that joins a reached vertex to
	 * an unreached one.
	 */
	private static final class MinSpanningTree {

		/**
		 * Undirected weighted edge between two minutia indexes. Ordering uses the weight only,
		 * while equality and the hash ignore both direction and weight, so Edge(3,5,4.0) equals
		 * Edge(5,3,9.0).
		 */
		public static class Edge implements Comparable<Edge> {
			private final int from;

			public int getFrom() {
				return from;
			}

			private final int to;

			public int getTo() {
				return to;
			}

			private final double weight;

			public double getWeight() {
				return weight;
			}

			public Edge(int from, int to, double weight) {
				super();
				this.from = from;
				this.to = to;
				this.weight = weight;
			}

			/**
			 * Returns -1, 0 or 1 from the sign of the weight difference, so weights 4.0 and 9.5
			 * compare as -1; Collections.sort in calculate relies on this to put the lightest edge
			 * first.
			 */
			@Override
			public int compareTo(Edge other) {
				return (int) Math.signum(this.getWeight() - other.getWeight());
			}

			public boolean contains(int vertex) {
				return from == vertex || to == vertex;
			}

			@Override
			public String toString() {
				return String.format("Edge(%d,%d,%.2f)", from, to, weight); //$NON-NLS-1$
			}

			/**
			 * XOR is symmetric, so an edge hashes the same in both directions, matching equals;
			 * from 3 and to 5 give 6 either way.
			 */
			@Override
			public int hashCode() {
				return from ^ to;
			}

			@Override
			public boolean equals(Object obj) {
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				Edge other = (Edge) obj;
				return this.contains(other.getFrom()) && this.contains(other.getTo());
			}
		}

		/**
		 * A single edge is returned as is. Otherwise the caller's list is sorted in place by
		 * weight, the smallest vertex index is marked reached, and each of max + 1 rounds adds the
		 * first, hence lightest, edge with exactly one reached end. Rounds that find no such edge
		 * add nothing, so vertices not connected to the start stay out. Example: edges (5,7,1),
		 * (3,5,4), (3,7,9) start at 3, add (3,5), then (5,7), and later rounds find none. An empty
		 * list yields an empty result.
		 */
		public static Iterable<Edge> calculate(List<Edge> edges) {
			List<Edge> result = new ArrayList<Edge>();

			if (edges.size() == 1) {
				result.add(edges.get(0));
			} else {
				// The highest vertex index sizes the BitSet and bounds the number of rounds, one
				// more than any tree on these vertices can need.
				int max = 0;
				for (Edge edge : edges) {
					int c = Math.max(edge.getFrom(), edge.getTo());
					if (c > max) {
						max = c;
					}
				}
				// The start vertex is the lowest index appearing on any edge, so the tree always
				// grows from a vertex that has edges.
				int min = max;
				for (Edge edge : edges) {
					int c = Math.min(edge.getFrom(), edge.getTo());
					if (c < min) {
						min = c;
					}
				}

				int count = 1 + max;
				Collections.sort(edges);

				BitSet visited = new BitSet(count);
				visited.set(min, true);

				for (int i = 0; i < count; i++) {
					for (Edge x : edges) {
						// XOR of the two reached flags picks only edges crossing from the tree to
						// an unreached vertex; the break restarts the next round's scan from the
						// lightest edge.
						if (visited.get(x.getFrom()) ^ visited.get(x.getTo())) {
							visited.set(x.getFrom(), true);
							visited.set(x.getTo(), true);
							result.add(x);
							break;
						}
					}
				}
			}

			return result;
		}
	}

	// =============================================================
	// Private const
	// =============================================================

	private static final long serialVersionUID = 1L;

	/** Template resolution in DPI used for coordinate conversion. */
	protected static final int RESOLUTION = 500;
	// selection circle radiuses
	protected static final int MINUTIA_SELECT_RADIUS = 5;
	/**
	 * Hit-test radii in template units at 500 DPI; getMinutiaAtScreenPoint also multiplies its
	 * radius by the view scale, the core and delta tests do not.
	 */
	protected static final int CORE_SELECT_RADIUS = 5;
	protected static final int DELTA_SELECT_RADIUS = 5;
	// drawing parameters - Features
	protected static final int MINUTIA_DRAW_RADIUS = 7;
	/**
	 * Diameter of the extra circle drawn around a hovered minutia; drawMinutia uses
	 * MINUTIA_DRAW_RADIUS as the diameter of the plain circle as well.
	 */
	protected static final int MINUTIA_DRAW_RADIUS_2 = 13;
	/**
	 * Direction line length of 2 * 7 + 1 = 15 pixels for an unselected minutia; the selected
	 * drawing uses 15 * 2 - 10 = 20 and checkMinutiaAngleSelected measures 30 template units.
	 */
	protected static final int MINUTIA_DRAW_LINE_LENGTH = 2 * MINUTIA_DRAW_RADIUS + 1;
	protected static final int CORE_DRAW_LINE_LENGTH = 20;
	protected static final int DELTA_DRAW_LINE_LENGTH = 20;
	protected static final int TREE_DRAW_MINUTIA_PEN_WIDTH = 2;
	protected static final int ARROW_CAP_SIZE = 8;
	/**
	 * Stroke width for the direction lines of a selected minutia or core; ARROW_CAP_SIZE is both
	 * the half-length and the half-width of the triangle drawn by drawArrowHead.
	 */
	protected static final int ARROW_WIDTH = 4;

	// Pulsation parameters
	protected static final int MAXIMUM_PULSE_STATE = 3;
	/**
	 * Timer delay in milliseconds; with MAXIMUM_PULSE_STATE 3 the pulse phase runs 0, 1, 2 and
	 * back, one full cycle every 300 ms while a tree minutia is selected.
	 */
	protected static final int PULSING_TIME_INTERVAL = 100;
	// =============================================================
	// Public Properties
	// =============================================================

	public static final String FINGER_CHANGED_PROPERTY = "finger"; //$NON-NLS-1$
	/**
	 * Like the name above, each of these is passed to firePropertyChange by the setter of the
	 * property of the same name, together with the old and new values.
	 */
	public static final String SHOWN_IMAGE_CHANGED_PROPERTY = "shownImage"; //$NON-NLS-1$
	public static final String SHOW_MINUTIAE_CHANGED_PROPERTY = "showMinutiae"; //$NON-NLS-1$
	public static final String SHOW_SINGULAR_POINTS_CHANGED_PROPERTY = "showSingularPoints"; //$NON-NLS-1$
	public static final String MINUTIA_COLOR_CHANGED_PROPERTY = "minutiaColor"; //$NON-NLS-1$
	public static final String SELECTED_MINUTIA_COLOR_CHANGED_PROPERTY = "selectedMinutiaColor"; //$NON-NLS-1$
	public static final String SINGULAR_POINT_COLOR_CHANGED_PROPERTY = "singularPointColor"; //$NON-NLS-1$
	public static final String SELECTED_SINGULAR_POINT_COLOR_CHANGED_PROPERTY = "selectedSingularPointColor"; //$NON-NLS-1$
	public static final String NEIGHBOR_MINUTIA_COLOR_CHANGED_PROPERTY = "neighborMinutiaColor"; //$NON-NLS-1$
	public static final String ALLOW_SELECTION_CHANGED_PROPERTY = "allowSelection"; //$NON-NLS-1$
	public static final String ALLOW_HOVER_CHANGED_PROPERTY = "allowHover"; //$NON-NLS-1$
	public static final String MATED_MINUTIAE_CHANGED_PROPERTY = "matedMinutiae"; //$NON-NLS-1$
	public static final String MATED_MINUTIA_INDEX_CHANGED_PROPERTY = "matedMinutiaIndex"; //$NON-NLS-1$
	public static final String ALLOW_TREE_MINUTIA_PULSE_CHANGED_PROPERTY = "allowTreeMinutiaPulse"; //$NON-NLS-1$
	public static final String TREE_MINUTIA_NUMBER_BLOCK_COLOR_CHANGED_PROPERTY = "treeMinutiaNumberBlockColor"; //$NON-NLS-1$
	public static final String TREE_MINUTIA_NUMBER_LINE_COLOR_CHANGED_PROPERTY = "treeMinutiaNumberLineColor"; //$NON-NLS-1$
	public static final String TREE_MINUTIA_NUMBER_COLOR_CHANGED_PROPERTY = "treeMinutiaNumberColor"; //$NON-NLS-1$
	public static final String TREE_MINUTIA_DISPLAY_FORMAT_CHANGED_PROPERTY = "treeMinutiaDisplayFormat"; //$NON-NLS-1$
	public static final String TREE_MINUTIA_NUMBER_FONT_CHANGED_PROPERTY = "treeMinutiaNumberFont"; //$NON-NLS-1$
	public static final String TREE_COLOR_CHANGED_PROPERTY = "treeColor"; //$NON-NLS-1$
	public static final String TREE_WIDTH_CHANGED_PROPERTY = "treeWidth"; //$NON-NLS-1$
	public static final String SHOW_TREE_CHANGED_PROPERTY = "showTree"; //$NON-NLS-1$
	public static final String SHOW_TREE_MINUTIA_COLOR_CHANGED_PROPERTY = "showTreeMinutiaColor"; //$NON-NLS-1$
	public static final String TREE_CHANGED_PROPERTY = "tree"; //$NON-NLS-1$

	// =============================================================
	// Static Variables
	// =============================================================

	private static final String keyRidgeCountFormat = "NFingerViewVase.RidgeCountFormat"; //$NON-NLS-1$

	// =============================================================
	// Protected definitions
	// =============================================================

	/** Describes core. */
	protected static final class Core {
		// =============================================================
		// Protected Variables
		// =============================================================

		private int x;

		/**
		 * x and y are template coordinates at RESOLUTION DPI; drawCore and the hit tests scale
		 * them to view pixels through horzResolution and vertResolution.
		 */
		private int y;

		/** Angle in radians. */
		private double angle;

		/** Raw angle value. */
		private int rawAngle;

		// =============================================================
		// Constructor
		// =============================================================

		public Core(int x, int y, double angle, int rawAngle) {
			super();
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
		}

		/** X coordinate in 500 DPI. */
		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		/** Y coordinate in 500 DPI. */
		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		/** Direction of the core in radians. */
		public double getAngle() {
			return angle;
		}

		public void setAngle(double angle) {
			this.angle = angle;
		}

		/** Raw angle value. */
		public int getRawAngle() {
			return rawAngle;
		}

		public void setRawAngle(int rawAngle) {
			this.rawAngle = rawAngle;
		}
	}

	/** Describes extracted minutia. */
	protected static final class Minutia {
		// =============================================================
		// Protected Variables
		// =============================================================

		private int x;

		private int y;

		/** Angle in radians. */
		private double angle;

		/** Raw angle value. */
		private int rawAngle;

		/** Means that this minutia is bifurcation. Otherwise, minutia is of ending type. */
		private boolean bifurcation;

		// =============================================================
		// Constructors
		// =============================================================

		public Minutia() {
			// All fields start at zero; drawTreeElements uses such an instance as a placeholder
			// until it finds the hovered or pulsing minutia.
			super();
		}

		public Minutia(int x, int y, double angle, int rawAngle, boolean bifurcation) {
			super();
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
			this.bifurcation = bifurcation;
		}

		/** X coordinate in 500 DPI. */
		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		/** Y coordinate in 500 DPI. */
		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		/** Direction of the minutia in radians. */
		public double getAngle() {
			return angle;
		}

		public void setAngle(double angle) {
			this.angle = angle;
		}

		/** Raw angle value. */
		public int getRawAngle() {
			return rawAngle;
		}

		public void setRawAngle(int rawAngle) {
			this.rawAngle = rawAngle;
		}

		/** Means that this minutia is bifurcation. Otherwise, minutia is of ending type. */
		public boolean isBifurcation() {
			return bifurcation;
		}

		public void setBifurcation(boolean bifurcation) {
			this.bifurcation = bifurcation;
		}
	}

	/** Describes delta (generally, triangle). */
	protected static final class Delta {
		// =============================================================
		// Protected Variables
		// =============================================================

		/** Raw angle pointing to the first delta vertex. */
		private int rawAngle1;

		/** Raw angle pointing to the second delta vertex. */
		private int rawAngle2;

		/** Raw angle pointing to the third delta vertex. */
		private int rawAngle3;

		/**
		 * Delta center in template units at RESOLUTION DPI; each of the three directions is drawn
		 * only when its raw angle is not -1 and its signed angle is not NaN.
		 */
		private int x;
		private int y;

		/** Direction of the first delta vertex in radians. */
		private double angle1;

		/** Direction of the second delta vertex in radians. */
		private double angle2;

		/** Direction of the third delta vertex in radians. */
		private double angle3;

		// =============================================================
		// Constructor
		// =============================================================

		public Delta(int x, int y, double angle1, double angle2, double angle3, int rawAngle1, int rawAngle2, int rawAngle3) {
			super();
			this.x = x;
			this.y = y;
			this.angle1 = angle1;
			this.angle2 = angle2;
			this.angle3 = angle3;
			this.rawAngle1 = rawAngle1;
			this.rawAngle2 = rawAngle2;
			this.rawAngle3 = rawAngle3;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		/** Direction of the first delta vertex in radians. */
		public double getAngle1() {
			return angle1;
		}

		public void setAngle1(double angle1) {
			this.angle1 = angle1;
		}

		/** Direction of the second delta vertex in radians. */
		public double getAngle2() {
			return angle2;
		}

		public void setAngle2(double angle2) {
			this.angle2 = angle2;
		}

		/** Direction of the third delta vertex in radians. */
		public double getAngle3() {
			return angle3;
		}

		public void setAngle3(double angle3) {
			this.angle3 = angle3;
		}

		/** Raw angle pointing to the first delta vertex. */
		public int getRawAngle1() {
			return rawAngle1;
		}

		public void setRawAngle1(int rawAngle1) {
			this.rawAngle1 = rawAngle1;
		}

		/** Raw angle pointing to the second delta vertex. */
		public int getRawAngle2() {
			return rawAngle2;
		}

		public void setRawAngle2(int rawAngle2) {
			this.rawAngle2 = rawAngle2;
		}

		/** Raw angle pointing to the third delta vertex. */
		public int getRawAngle3() {
			return rawAngle3;
		}

		public void setRawAngle3(int rawAngle3) {
			this.rawAngle3 = rawAngle3;
		}

	}

	/** Describes minutia neighbor. */
	protected static final class MinutiaNeighbor {

		// =============================================================
		// Protected Variables
		// =============================================================

		/** Minutia index. */
		private int index;

		/** Ridge count between given minutia and the neighbor. */
		private int ridgeCount;

		// =============================================================
		// Constructor
		// =============================================================

		public MinutiaNeighbor(int index, int ridgeCount) {
			super();
			this.index = index;
			this.ridgeCount = ridgeCount;
		}

		/** Minutia index. */
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		/** Ridge count between given minutia and the neighbor. */
		public int getRidgeCount() {
			return ridgeCount;
		}

		/**
		 * Values outside 0..255 are rejected with IllegalArgumentException; the constructor stores
		 * its argument without this check.
		 */
		public void setRidgeCount(int ridgeCount) {
			if (ridgeCount < 0 || ridgeCount > 255) {
				throw new IllegalArgumentException("ridgeCount must be in range [0..255]."); //$NON-NLS-1$
			}

			this.ridgeCount = ridgeCount;
		}
	}

	// =============================================================
	// Properties
	// =============================================================

	private boolean showMinutiae = true;
	private boolean showSingularPoints = true;
	private ShownImage shownImage = ShownImage.ORIGINAL;
	private Color minutiaColor = Color.RED;
	private Color selectedMinutiaColor = Color.GREEN;
	private Color singularPointColor = Color.RED;
	private Color selectedSingularPointColor = Color.MAGENTA;
	private Color neighborMinutiaColor = Color.ORANGE;

	/** Gets or sets a value indicating whether minutia selection is allowed. */
	private boolean allowSelection = true;
	/**
	 * At most one of the selected minutia, core and delta indexes is not -1 at a time, because
	 * each selection setter resets the other two; -1 means nothing of that kind is selected.
	 */
	private int selectedMinutiaIndex = -1;
	private int selectedCoreIndex = -1;
	private int selectedDeltaIndex = -1;

	/** Gets or sets a value indicating whether minutia hover is allowed. */
	private boolean allowHover = true;
	/**
	 * Hover indexes are updated by onMouseMove while no tool holds the mouse; unlike selection, a
	 * minutia, a core and a delta may all be hovered together.
	 */
	private int hoveredMinutiaIndex = -1;
	private int hoveredCoreIndex = -1;
	private int hoveredDeltaIndex = -1;
	/**
	 * Rectangle drawn with its trackers in paintComponent; null means no area is selected, and
	 * getSelectedImageArea then falls back to the whole image.
	 */
	private RectangleSelection<M, C, D, MN> selection;

	/** Gets finger view image. */
	protected NViewImage getNViewImage() {
		return image;
	}

	/** Gets finger view result image. */
	protected NViewImage getNViewResultImage() {
		return resultImage;
	}

	/** Gets template width in pixels in NViewImage resolution. */
	protected abstract int getNativeWidth();

	/** Gets template height in pixels in NViewImage resolution. */
	protected abstract int getNativeHeight();

	/** Gets horizontal resolution. */
	protected abstract int getNativeHorzResolution();

	/** Gets vertical resolution. */
	protected abstract int getNativeVertResolution();

	/** Gets array of all minutiae. */
	protected abstract List<M> getNativeMinutiae();

	/** Gets array of all cores. */
	protected abstract List<C> getNativeCores();

	/** Gets array of all deltas. */
	protected abstract List<D> getNativeDeltas();

	/** Gets array of minutiae neighbors. */
	protected abstract List<MN[]> getNativeMinutiaeNeighbours();

	/**
	 * The conversion hooks run once per element on every paint and every hit test, so their cost
	 * is paid again on each mouse move and repaint.
	 */
	protected abstract Core convertToCore(C nativeCore);

	protected abstract Delta convertToDelta(D nativeDelta);

	protected abstract Minutia convertToMinutia(M nativeMinutia);

	protected abstract MinutiaNeighbor convertMinutiaeNeighbor(MN neighbor);

	protected abstract MinutiaNeighbor[] convertMinutiaNeighbors(MN[] neighbors);

	protected abstract void setCore(int index, Core core);

	protected abstract void setDelta(int index, Delta delta);

	protected abstract void setMinutia(int index, Minutia minutia);

	/**
	 * The change handler runs only on an actual change, so repeated mouse moves over the same
	 * minutia do not repaint; the core and delta variants below work the same way.
	 */
	protected void setHoveredMinutiaIndex(int value) {
		if (hoveredMinutiaIndex != value) {
			hoveredMinutiaIndex = value;
			onHoveredMinutiaIndexChanged();
		}
	}

	protected void setHoveredCoreIndex(int value) {
		if (hoveredCoreIndex != value) {
			hoveredCoreIndex = value;
			onHoveredCoreIndexChanged();
		}
	}

	protected void setHoveredDeltaIndex(int value) {
		if (hoveredDeltaIndex != value) {
			hoveredDeltaIndex = value;
			onHoveredDeltaIndexChanged();
		}
	}

	/**
	 * Scales the core from template units to view pixels, so x 250 at 1000 DPI becomes 500, then
	 * draws a 20-pixel square centered there, a 30-pixel square when hovered, and a 20-pixel
	 * direction line. In clockwise mode the angle is negated; a raw angle of -1 or a NaN angle
	 * means the core has no direction, so only the squares appear.
	 */
	protected void drawCore(Core core, Graphics g, boolean isHovered) {
		final float s = 10.0f;

		float x = core.getX() * horzResolution / RESOLUTION;
		float y = core.getY() * vertResolution / RESOLUTION;

		Point p1 = new Point(Math.round(x - s), Math.round(y - s));
		int size = Math.round(2 * s);

		g.drawRect(p1.x, p1.y, size, size);

		if (isHovered) {
			final double dlt = 1.5;
			float s1 = (float) (s * dlt);
			p1 = new Point(Math.round(x - s1), Math.round(y - s1));
			size = Math.round(2 * s1);
			g.drawRect(p1.x, p1.y, size, size);
		}

		double angle = clockWise ? -core.getAngle() : core.getAngle();
		if (core.getRawAngle() == -1 || Double.isNaN(angle)) {
			return;
		}

		float dx = (float) (s * 2 * Math.cos(angle));
		float dy = (float) (s * 2 * Math.sin(angle));

		g.drawLine(Math.round(x), Math.round(y), Math.round(x + dx), Math.round(y + dy));
	}

	/**
	 * Draws an equilateral triangle whose apex lies s above the center and whose base lies s / 2
	 * below it with half-width s * sqrt(3) / 2, so all three vertices are s from the center; the
	 * fourth polygon point repeats the apex. A hovered delta gets a second triangle 1.8 times
	 * larger, and each of the three 20-pixel direction lines is skipped on its own when its
	 * direction is missing.
	 */
	protected void drawDelta(Delta delta, Graphics g, boolean isHovered) {
		final float s = 10.0f;
		// polygon
		float x = delta.getX() * horzResolution / RESOLUTION;
		float y = delta.getY() * vertResolution / RESOLUTION;

		int x1 = Math.round(x);
		int y1 = Math.round(y);
		float z = (float) (s * Math.sqrt(3)) / 2; // sqrt(3)/2 * s0
		float r = s / 2;
		// 4 point polygon in the clockwise direction
		int[] xC1 = { x1, Math.round(x - z), Math.round(x + z), x1 };
		int[] yC1 = { Math.round(y - s), Math.round(y + r), Math.round(y + r), Math.round(y - s) };

		g.drawPolygon(xC1, yC1, 4);

		if (isHovered) {
			final double dlt = 1.8;
			float s1 = (float) (s * dlt);

			z = (float) (s1 * Math.sqrt(3)) / 2; // sqrt(3)/2 * s0
			r = s1 / 2;

			// 4 point polygon in the clockwise direction
			int[] xC2 = { x1, Math.round(x - z), Math.round(x + z), x1 };
			int[] yC2 = { Math.round(y - s1), Math.round(y + r), Math.round(y + r), Math.round(y - s1) };

			g.drawPolygon(xC2, yC2, 4);
		}

		// directions
		double angle = isClockWise() ? -delta.getAngle1() : delta.getAngle1();
		if (delta.getRawAngle1() != -1 && !Double.isNaN(angle)) {
			// first line
			float dx = (float) (s * 2 * Math.cos(angle));
			float dy = (float) (s * 2 * Math.sin(angle));

			g.drawLine(x1, y1, Math.round(x + dx), Math.round(y + dy));
		}

		// second
		angle = isClockWise() ? -delta.getAngle2() : delta.getAngle2();
		if (delta.getRawAngle2() != -1 && !Double.isNaN(angle)) {
			float dx = (float) (s * 2 * Math.cos(angle));
			float dy = (float) (s * 2 * Math.sin(angle));

			g.drawLine(x1, y1, Math.round(x + dx), Math.round(y + dy));
		}

		// third
		angle = isClockWise() ? -delta.getAngle3() : delta.getAngle3();
		if (delta.getRawAngle3() != -1 && !Double.isNaN(angle)) {
			float dx = (float) (s * 2 * Math.cos(angle));
			float dy = (float) (s * 2 * Math.sin(angle));

			g.drawLine(x1, y1, Math.round(x + dx), Math.round(y + dy));
		}
	}

	/**
	 * Draws a 7-pixel circle at the scaled position, a 13-pixel circle as well when hovered, and a
	 * 15-pixel direction line. A bifurcation gets two lines at the angle minus and plus 15 degrees
	 * instead of one, so its mark forks while an ending has a single stroke.
	 */
	protected void drawMinutia(Minutia minutia, Graphics g, boolean isHovered) {
		final float s = MINUTIA_DRAW_RADIUS;
		final float sHalf = s / 2;
		final float hs = MINUTIA_DRAW_RADIUS_2; // hovered size
		final float hsHalf = hs / 2;
		final float l = MINUTIA_DRAW_LINE_LENGTH;

		float x = minutia.getX() * horzResolution / RESOLUTION;
		float y = minutia.getY() * vertResolution / RESOLUTION;

		int x1 = Math.round(x);
		int y1 = Math.round(y);

		g.drawOval(Math.round(x - sHalf), Math.round(y - sHalf), Math.round(s), Math.round(s));

		if (isHovered) {
			g.drawOval(Math.round(x - hsHalf), Math.round(y - hsHalf), Math.round(hs), Math.round(hs));
		}

		double angle = clockWise ? -minutia.getAngle() : minutia.getAngle();
		if (minutia.isBifurcation()) {
			float dx = (float) (l * Math.cos(angle - 15.0 / 180 * Math.PI));
			float dy = (float) (l * Math.sin(angle - 15.0 / 180 * Math.PI));
			g.drawLine(x1, y1, Math.round(x + dx), Math.round(y + dy));
			dx = (float) (l * Math.cos(angle + 15.0 / 180 * Math.PI));
			dy = (float) (l * Math.sin(angle + 15.0 / 180 * Math.PI));
			g.drawLine(x1, y1, Math.round(x + dx), Math.round(y + dy));
		} else {
			float dx = (float) (l * Math.cos(angle));
			float dy = (float) (l * Math.sin(angle));
			g.drawLine(x1, y1, Math.round(x + dx), Math.round(y + dy));
		}
	}

	/**
	 * Only when a minutia is selected and this call is for it: doubled circles of 14 and 26
	 * pixels, a 20-pixel direction line in a 4-pixel stroke with an arrowhead, and the angle in
	 * degrees while a PointerTool is selecting an angle. Every other call falls back to the plain
	 * mark. The stroke set here stays on g, which is why callers set their own stroke before each
	 * group.
	 */
	protected void drawMinutia(Minutia minutia, Graphics g, boolean isSelected, boolean isHovered) {
		if (selectedMinutiaIndex != -1 && isSelected) {
			final float s = MINUTIA_DRAW_RADIUS * 2;
			final float sHalf = s / 2;
			final float hs = MINUTIA_DRAW_RADIUS_2 * 2; // hovered size
			final float hsHalf = hs / 2;
			final float l = MINUTIA_DRAW_LINE_LENGTH * 2 - 10;

			float x = minutia.getX() * horzResolution / RESOLUTION;
			float y = minutia.getY() * vertResolution / RESOLUTION;
			((Graphics2D) g).setStroke(new BasicStroke(ARROW_WIDTH));
			((Graphics2D) g).draw(new Ellipse2D.Float(x - sHalf, y - sHalf, s, s));

			if (isHovered) {
				((Graphics2D) g).draw(new Ellipse2D.Float(x - hsHalf, y - hsHalf, hs, hs));
			}
			double angle = isClockWise() ? -minutia.getAngle() : minutia.getAngle();
			float dx = (float) (l * Math.cos(angle));
			float dy = (float) (l * Math.sin(angle));
			g.drawLine((int) x, (int) y, (int) (x + dx), (int) (y + dy));
			drawArrowHead(g, (int) x, (int) y, (int) l, angle);
			// draw minutia angle
			PointerTool<M, C, D, MN> pT = null;
			if (getActiveTool() instanceof PointerTool<?, ?, ?, ?>) {
				pT = (PointerTool<M, C, D, MN>) getActiveTool();
			}
			if (pT != null && pT.isAngleSelectionStarted()) {
				double gradus = calculateGradus(minutia.getRawAngle());
				double cosinus = Math.cos(angle);
				double sinus = Math.sin(angle);
				// sets the addXcoordinate and addYcoordinate additive values so that degrees number can be draw near arrowhead
				double addX = dx + +8 * cosinus;
				double addY = dy + +8;
				if (isClockWise()) {
					if (gradus >= 180 && gradus <= 270) {
						addX += 20 * cosinus;
						addY += 20 * sinus;
					}
				} else {
					if (gradus >= 90 && gradus <= 180) {
						addX += 20 * cosinus;
						addY -= 20 * sinus;
					}
				}

				g.drawString(String.format("%d", (int) gradus), (int) (x + addX), (int) (y + addY)); //$NON-NLS-1$
			}
		} else {
			drawMinutia(minutia, g, isHovered);
		}
	}

	/** Draws the triangle symbolizing arrow head. @param angle - of the line from x axis clockwise */
	protected final void drawArrowHead(Graphics g, int x1, int y1, int len, double angle) {
		Graphics2D g2D = (Graphics2D) g.create();
		AffineTransform at = AffineTransform.getTranslateInstance(x1, y1); // position of arrowhead
		at.concatenate(AffineTransform.getRotateInstance(angle));
		g2D.transform(at);
		g2D.fillPolygon(new int[] { len + ARROW_CAP_SIZE, len - ARROW_CAP_SIZE, len - ARROW_CAP_SIZE, len + ARROW_CAP_SIZE }, new int[] { 0,
				-ARROW_CAP_SIZE, ARROW_CAP_SIZE, 0 }, 4);
		g2D.dispose();
	}

	/**
	 * Selected core: the same 20-pixel square as the plain mark, a 30-pixel one when hovered, then
	 * a 30-pixel direction line in a 4-pixel stroke with an arrowhead, and the degree label while
	 * a PointerTool selects an angle. A core without direction returns right after the squares.
	 * Any other call draws the plain mark.
	 */
	protected void drawCore(Core core, Graphics g, boolean isSelected, boolean isHovered) {

		if (selectedCoreIndex != -1 && isSelected) {
			final float s = CORE_SELECT_RADIUS * 2;
			float x = core.getX() * horzResolution / RESOLUTION;
			float y = core.getY() * vertResolution / RESOLUTION;
			// selection rectangle
			int s1 = Math.round(s);
			Point p1 = new Point((int) (x - s1), (int) (y - s1));
			int size = 2 * s1;
			g.drawRect(p1.x, p1.y, size, size);

			if (isHovered) {
				final double dlt = 1.5;
				s1 = (int) Math.round(s * dlt);
				p1 = new Point((int) (x - s1), (int) (y - s1));
				size = 2 * s1;
				g.drawRect(p1.x, p1.y, size, size);
			}

			// pointing line
			double angle = isClockWise() ? -core.getAngle() : core.getAngle();
			if (core.getRawAngle() == -1 || Double.isNaN(angle)) {
				return;
			}

			float dx = (float) (s * 3 * Math.cos(angle));
			float dy = (float) (s * 3 * Math.sin(angle));
			((Graphics2D) g).setStroke(new BasicStroke(ARROW_WIDTH));
			g.drawLine((int) x, (int) y, (int) (x + dx), (int) (y + dy));
			drawArrowHead(g, (int) x, (int) y, (int) s * 3, angle);
			// draw core angle
			PointerTool<M, C, D, MN> pT = null;
			if (getActiveTool() instanceof PointerTool<?, ?, ?, ?>) {
				pT = (PointerTool<M, C, D, MN>) getActiveTool();
			}
			if (pT != null && pT.isAngleSelectionStarted()) {
				double gradus = calculateGradus(core.getRawAngle());
				double cosinus = Math.cos(angle);
				double sinus = Math.sin(angle);
				// In counter-clockwise mode the sine is negated before the label placement, which
				// then follows the same quadrant rules as for a minutia.
				if (!isClockWise()) {
					sinus = -sinus;
				}
				// sets the addXcoordinate and addYcoordinate additive values so that degrees number can be draw near arrowhead
				double addX = dx + +8 * cosinus;
				double addY = dy + +8;
				if (isClockWise() && gradus >= 180 && gradus <= 270) {
					addX += 20 * cosinus;
					addY += 20 * sinus;
				} else if (!isClockWise()) {
					if (gradus >= 90 && gradus <= 180) {
						addX += 20 * cosinus;
						addY -= 20 * sinus;
					}
				}
				g.drawString(String.format("%d", (int) gradus), (int) (x + addX), (int) (y + addY)); //$NON-NLS-1$
			}
		} else {
			drawCore(core, g, isHovered);
		}
	}

	/**
	 * Draws nothing while pulsing is disallowed, no timer runs, or the phase is 0; phases 1 and 2
	 * give circles of 7 and 14 pixels centered on (x, y), so the ring grows and then vanishes once
	 * per cycle.
	 */
	protected void drawPulseMinutia(Graphics g, float x, float y) {
		if (!allowPulse) {
			return;
		}
		if (pulsingTimer == null) {
			return;
		}
		final float s = MINUTIA_DRAW_RADIUS;
		final float sHalf = s / 2;
		if (pulsingTimerState > 0) {
			((Graphics2D) g).draw(new Ellipse2D.Float(x - pulsingTimerState * sHalf, y - pulsingTimerState * sHalf, pulsingTimerState * s,
					pulsingTimerState * s));
		}
	}

	/**
	 * Maps a raw angle to degrees as raw * 720 / 512, which equals raw * 360 / 256, and the added
	 * 256 / 512 = 0.5 makes the later int cast round to nearest. Raw 64 gives 90.5, shown as 90;
	 * raw 255 gives about 359.1, shown as 359.
	 */
	protected double calculateGradus(int rawAngle) {
		// converts the raw angle to degrees, rounded
		return ((2 * rawAngle) * 360 + 256) / 512.0;
	}

	// =============================================================
	// Variables
	// =============================================================

	private final NViewImage image;
	private final NViewImage resultImage;
	private boolean automaticRotateFlipImage = true;
	private boolean allowPulse = true;
	/**
	 * Tree edges as positions into matedMinutia, not as minutia indexes: drawTreeLines reads
	 * pairs[edge.index1] and pairs[edge.index2] to find the two minutiae.
	 */
	private NIndexPair[] tree;
	private NIndexPair[] matedMinutia;
	/**
	 * 0 takes index1 of each mated pair as this view's minutia index; any other value takes
	 * index2.
	 */
	private int matedMinutiaPairIndex;
	private Color treeColor = Color.RED;
	private Color treeMinutiaNumberBlockColor = Color.RED;
	private Color treeMinutiaNumberLineColor = Color.RED;
	private Font treeMinutiaNumberFont = new Font("Arial", Font.PLAIN, 12); //$NON-NLS-1$
	private Color treeMinutiaNumberColor = Color.BLACK;
	private MinutiaNumberDisplayFormat treeMinutiaDisplayFormat = MinutiaNumberDisplayFormat.DONT_DISPLAY;
	private double treeLineWidth = TREE_DRAW_MINUTIA_PEN_WIDTH;
	private boolean showTree = true;
	private boolean showTreeMinutiaColor = true;
	/**
	 * Set by prepareTree and setTree once a tree is stored, cleared while rebuilding and by
	 * setMatedMinutiae and clearMatedMinutia; paintComponent draws the tree only while it is true.
	 */
	private boolean treeReady;

	/** Index of minutia which is selected to pulsate. */
	private int selectedTreeMinutiaIndex1 = -1;

	/** Index of the other minutia of the pair of the pulsating minutia. */
	private int selectedTreeMinutiaIndex2 = -1;
	/**
	 * Non-null only between startPulsing and stopPulsing; drawPulseMinutia checks it before
	 * drawing a ring.
	 */
	private Timer pulsingTimer;
	/**
	 * Pulse phase in 0..2, advanced by timerOnTick and reset by setAllowTreeMinutiaPulse.
	 */
	private int pulsingTimerState;
	/**
	 * Colored tree vertices cached between paints and rebuilt by prepareVertices whenever the list
	 * is empty; setTree and prepareTree clear it so a new tree gets fresh colors.
	 */
	private List<TreeVertex> vertices;
	/**
	 * Five-color palette indexed by vertex index modulo its size; colorVertices steps to the next
	 * entry when two joined vertices would otherwise share a color.
	 */
	private final List<Color> treeMinutiaColors = Arrays.asList(new Color(0x87ce0b), Color.PINK, new Color(0xff8c00), new Color(0xdeb887),
			Color.BLUE.darker());
	/**
	 * Receives mouse events before selection and hover do, and paints after everything else in
	 * paintComponent; null leaves the default selection behaviour.
	 */
	private Tool<M, C, D, MN> activeTool;
	/**
	 * minutiaSelectionListeners hear the mate index of the pulsing tree minutia, while
	 * indexSelectionListeners are called without arguments whenever a selected minutia, core or
	 * delta change event fires.
	 */
	private final List<MinutiaSelectionListener> minutiaSelectionListeners = new ArrayList<MinutiaSelectionListener>();
	private final List<IndexSelectionListener> indexSelectionListeners = new ArrayList<IndexSelectionListener>();
	/** Horizontal resolution in DPI. */
	protected float horzResolution;

	/** Vertical resolution in DPI. */
	protected float vertResolution;

	/** Template width in DPI. */
	protected float width;

	/** Template height in DPI. */
	protected float height;

	/** Gets or sets a value indicating whether the capture tool "has" mouse. */
	protected boolean toolMouseCaptured;

	/**
	 * Finger data held for the subclass; while it is null, features, the tree and selection are
	 * not drawn, clicks and hovers select nothing, and timer ticks do not advance the pulse.
	 */
	protected Object abstractFinger;

	/** Clockwise or counter clockwise. @return true if clockwise, false - counter clockwise */
	private boolean clockWise;

	// =============================================================
	// Constructor
	// =============================================================

	public NFingerViewBase() {
		// Both NViewImage holders exist before initializeComponent and dataChanged run, since
		// dataChanged reads them; no finger is set yet, so the size comes from the images alone.
		// The ridge count format is then added to the strings map for getToolTipText.
		super();
		image = new NViewImage(this);
		resultImage = new NViewImage(this);
		initializeComponent();
		setDoubleBuffered(true);
		dataChanged();
		HashMap<String, String> strings = getStringsHashMap();
		strings.put(keyRidgeCountFormat, "Ridge count = %1s (Neighbor #%2s)"); //$NON-NLS-1$
	}

	// =============================================================
	// Private Methods
	// =============================================================

	/** Initializes component. */
	private void initializeComponent() {
		// Empty arrays and an empty list let paint and tree code run before any tree is set.
		// Tooltips are registered only if hovering is allowed now, which with the field default of
		// true is the case.
		tree = new NIndexPair[0];
		matedMinutia = new NIndexPair[0];
		vertices = new ArrayList<TreeVertex>();
		if (isAllowHover()) {
			ToolTipManager.sharedInstance().registerComponent(this);
		}
	}

	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	private void fireIndexChanged() {
		for (IndexSelectionListener l : indexSelectionListeners) {
			l.selectedIndexChanged();
		}
	}

	/**
	 * Turns each spanning-tree edge between minutia indexes back into an edge between positions in
	 * pairs, reading index1 or index2 according to matedMinutiaPairIndex. When a minutia index
	 * occurs in several pairs the last position wins, and an edge whose ends are not both found is
	 * dropped. Example: pairs [(4,9), (7,2)] on side 0 turn edge (4,7) into (0,1).
	 */
	private NIndexPair[] prepareTreeArray(Iterable<MinSpanningTree.Edge> edges, NIndexPair[] pairs) {
		List<NIndexPair> tmp = new ArrayList<NIndexPair>();
		for (MinSpanningTree.Edge edge : edges) {
			int from = -1;
			int to = -1;
			for (int j = 0; j < pairs.length; j++) {
				int index;
				if (matedMinutiaPairIndex == 0) {
					index = pairs[j].index1;
				} else {
					index = pairs[j].index2;
				}
				if (index == edge.getFrom()) {
					from = j;
				}
				if (index == edge.getTo()) {
					to = j;
				}
			}
			if (from != -1 && to != -1) {
				tmp.add(new NIndexPair(from, to));
			}
		}
		return tmp.toArray(new NIndexPair[tmp.size()]);
	}

	/**
	 * Replaces any running timer so only one drives the pulse, and stops there when pulsing is
	 * disallowed. javax.swing.Timer runs each timerOnTick on the Swing event thread.
	 */
	private void startPulsing() {
		if (pulsingTimer != null) {
			stopPulsing();
		}

		if (!allowPulse) {
			return;
		}
		pulsingTimer = new Timer(PULSING_TIME_INTERVAL, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				timerOnTick();
			}
		});
		pulsingTimer.start();
	}

	/**
	 * Stops the timer and drops it; has no effect when none runs.
	 */
	private void stopPulsing() {
		if (pulsingTimer == null) {
			return;
		}
		pulsingTimer.stop();
		pulsingTimer = null;
	}

	/**
	 * searchForVertex returns a new vertex with index -1 for an index not yet in the list, so the
	 * two branches cover both ends new and exactly one end new; when both ends already exist
	 * nothing changes. A new end takes palette entry index modulo 5, or the next entry when that
	 * equals the other end's color. Example: ends 0 and 5 both map to entry 0, so 5 takes entry 1.
	 * The list passed in is filled and returned.
	 */
	private List<TreeVertex> colorVertices(List<TreeVertex> treeVertices, int index1, int index2) {

		TreeVertex vertexFirst = searchForVertex(treeVertices, index1);
		TreeVertex vertexSecond = searchForVertex(treeVertices, index2);

		if (vertexFirst.index == -1 && vertexSecond.index == -1) {
			vertexFirst.index = index1;
			vertexFirst.color = treeMinutiaColors.get(index1 % treeMinutiaColors.size());
			vertexSecond.index = index2;
			Color color = treeMinutiaColors.get(index2 % treeMinutiaColors.size());
			vertexSecond.color = color.equals(vertexFirst.color) ? treeMinutiaColors.get((index2 + 1) % treeMinutiaColors.size()) : color;
			treeVertices.add(vertexFirst);
			treeVertices.add(vertexSecond);
		}

		// Exactly one end is new; it is colored against the existing end's color.
		if ((vertexFirst.index == -1 || vertexSecond.index == -1) && !(vertexFirst.index == -1 && vertexSecond.index == -1)) {

			if (vertexFirst.index == -1) {
				vertexFirst.index = index1;
				Color color = treeMinutiaColors.get(index1 % treeMinutiaColors.size());
				vertexFirst.color = color.equals(vertexSecond.color) ? treeMinutiaColors.get((index1 + 1) % treeMinutiaColors.size()) : color;
				treeVertices.add(vertexFirst);
			}

			if (vertexSecond.index == -1) {
				vertexSecond.index = index2;
				Color color = treeMinutiaColors.get(index2 % treeMinutiaColors.size());
				vertexSecond.color = color.equals(vertexFirst.color) ? treeMinutiaColors.get((index2 + 1) % treeMinutiaColors.size()) : color;
				treeVertices.add(vertexSecond);
			}
		}

		return treeVertices;
	}

	/**
	 * Vertex indexes are the pair positions stored in tree for either value of
	 * matedMinutiaPairIndex, so the same vertex list serves both sides.
	 */
	private List<TreeVertex> prepareVertices() {
		vertices.clear();

		for (NIndexPair pair : tree) {

			int index1;
			int index2;

			if (matedMinutiaPairIndex == 0) {
				index1 = pair.index1;
				index2 = pair.index2;
			} else {
				index1 = pair.index1;
				index2 = pair.index2;
			}
			colorVertices(vertices, index1, index2);
		}

		// The order comes from TreeVertex's own ordering and fixes the order in which
		// drawTreeElements fills the number columns.
		Collections.sort(vertices);
		return vertices;
	}

	/**
	 * Lines come first so the minutia marks and number boxes drawn afterwards sit on top of them.
	 */
	private void drawTree(Graphics g) {
		if (vertices.isEmpty()) {
			vertices = prepareVertices();
		}

		drawTreeLines(g);
		drawTreeElements(g);
	}

	/**
	 * For each vertex, looks up its minutia on the chosen side, draws it in the vertex color and
	 * writes its number as the display format asks. On the way it records the first vertex whose
	 * minutia is selected, which becomes the pulsing one, and the hovered one; both are drawn
	 * after the loop so they sit above the rest. Finally a change in the pulsing minutia raises
	 * onSelectedTreeMinutiaIndexChanged, which repaints and tells listeners the mate index.
	 */
	private void drawTreeElements(Graphics g) {
		List<M> minutiae = getNativeMinutiae();
		NIndexPair[] pairs = matedMinutia;
		// A single factor from the horizontal resolution converts both x and y from template units
		// to view pixels here.
		float coefficient = horzResolution / RESOLUTION;

		// Gap in pixels between number boxes and from the view edges; dropped to 1 when a 5-pixel
		// gap leaves no room for the boxes.
		float defaultValue = 5.0f;
		int indexPulsing = -1;
		Minutia pulsingMinutia = new Minutia();
		TreeVertex pulsingVertex = new TreeVertex(-1, Color.BLACK);
		int indexHovering = -1;
		Minutia hoveredMinutia = new Minutia();
		TreeVertex hoveredVertex = new TreeVertex(-1, Color.BLACK);

		hoveredVertex.color = Color.BLACK;
		pulsingVertex.color = Color.BLACK;
		// drawing the minutiaNumberDisplay boxes variables
		int numberInColumn = 0;
		float elementHeight = 0.0f;
		float elementWidth = 0.0f;
		float currentTopLeft = 0.0f;
		float currentTopRight = 0.0f;
		float elementNumRight = 0.0f;
		float elementNumLeft = 0.0f;

		float nativeHeight = getNativeHeight();
		float nativeWidth = getNativeWidth();

		// Set when even 1-pixel gaps leave no positive box height; the loop then writes no numbers
		// at all, not even those next to the minutiae.
		boolean doNotShowBoth = false;

		// initialize the drawing of minutia vertice numbers
		if (treeMinutiaDisplayFormat == MinutiaNumberDisplayFormat.CLOSE_TO_FINGERPRINT
				|| treeMinutiaDisplayFormat == MinutiaNumberDisplayFormat.BOTH) {
			// Boxes form two columns of ceil(n / 2). Example: nativeHeight 400 and 6 vertices give
			// 3 per column and a height of (400 - 5 * 4) / 3 = 126.7, capped to 30; the stack is
			// then 30 * 3 + 5 * 4 = 110 tall, both columns start at (400 - 110) / 2 = 145, and
			// boxes are 1.7 * 30 = 51 wide.
			int numberOfMinutiae = vertices.size();
			// calculating the height of number boxes depending on how many elements there are;
			numberInColumn = (int) (Math.ceil((double) numberOfMinutiae / 2));
			elementHeight = (nativeHeight - defaultValue * (numberInColumn + 1)) / numberInColumn;

			if (elementHeight <= 0) {
				defaultValue = 1.0f;
				elementHeight = (nativeHeight - defaultValue * (numberInColumn + 1)) / numberInColumn;
			}
			if (elementHeight <= 0) {
				doNotShowBoth = true;
			}

			// Only a capped height centers the columns vertically; an uncapped height fills the
			// view from the top.
			if (elementHeight > 30) {
				elementHeight = 30;
				float height2 = elementHeight * numberInColumn + (numberInColumn + 1) * defaultValue;
				currentTopLeft = (nativeHeight - height2) / 2;
				currentTopRight = (nativeHeight - height2) / 2;
			}
			elementWidth = (float) (1.7 * elementHeight);
			// The stored font field is replaced by one whose point size equals the box height, so
			// later paints and getTreeMinutiaNumberFont see that size, and no property change is
			// fired for it.
			treeMinutiaNumberFont = new Font(treeMinutiaNumberFont.getName(), treeMinutiaNumberFont.getStyle(), (int) elementHeight);
		}
		// initializing the variables
		float currentLeftLeft = defaultValue;
		float currentRightLeft = nativeWidth - currentLeftLeft - elementWidth;
		float center = nativeWidth / 2;

		for (TreeVertex vertex : vertices) {
			Minutia minutia;
			boolean isHovered;

			// On side 0, a vertex whose minutia index lies past the list is skipped. The first
			// vertex matching the selected minutia becomes the pulsing one, and its index2 is kept
			// as the mate in selectedTreeMinutiaIndex2.
			if (matedMinutiaPairIndex == 0) {
				int index = pairs[vertex.index].index1;
				if (index >= minutiae.size()) {
					continue;
				}

				minutia = convertToMinutia(minutiae.get(index));

				if (indexPulsing == -1 && pairs[vertex.index].index1 == getSelectedMinutiaIndex()) {
					indexPulsing = pairs[vertex.index].index1;
					selectedTreeMinutiaIndex2 = pairs[vertex.index].index2;
					pulsingVertex = vertex;
					pulsingMinutia = minutia;
				}

				isHovered = pairs[vertex.index].index1 == hoveredMinutiaIndex;

				if (isHovered) {
					hoveredMinutia = minutia;
					hoveredVertex = vertex;
					indexHovering = hoveredMinutiaIndex;
				}
			} else {
				// On the other side the minutia comes from index2 and the mate from index1.
				minutia = convertToMinutia(minutiae.get(pairs[vertex.index].index2));

				if (indexPulsing == -1 && pairs[vertex.index].index2 == getSelectedMinutiaIndex()) {
					indexPulsing = pairs[vertex.index].index2;
					selectedTreeMinutiaIndex2 = pairs[vertex.index].index1;
					pulsingVertex = vertex;
					pulsingMinutia = minutia;
				}

				isHovered = pairs[vertex.index].index2 == hoveredMinutiaIndex;
				if (isHovered) {
					hoveredMinutia = minutia;
					hoveredVertex = vertex;

					indexHovering = hoveredMinutiaIndex;
				}
			}

			float x = minutia.getX() * coefficient;
			float y = minutia.getY() * coefficient;

			// Hovered minutiae are left out here and drawn after the loop so they appear on top.
			if (showTreeMinutiaColor && !isHovered) {
				g.setColor(vertex.color);
				((Graphics2D) g).setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH));
				drawMinutia(minutia, g, false, false);
			}

			if (treeMinutiaDisplayFormat == MinutiaNumberDisplayFormat.DONT_DISPLAY || doNotShowBoth) {
				continue;
			}

			if (treeMinutiaDisplayFormat == MinutiaNumberDisplayFormat.CLOSE_TO_MINUTIA
					|| treeMinutiaDisplayFormat == MinutiaNumberDisplayFormat.BOTH) {
				drawVertexNumber(g, vertex, (int) x + 2, (int) y + 2);
			}

			if (treeMinutiaDisplayFormat != MinutiaNumberDisplayFormat.CLOSE_TO_FINGERPRINT
					&& treeMinutiaDisplayFormat != MinutiaNumberDisplayFormat.BOTH) {
				continue;
			}

			// A vertex left of center goes to the left column unless it already holds
			// numberInColumn boxes, and the right side works the other way round, so the 2 *
			// numberInColumn slots hold every vertex. Each box first adds a gap to its column's
			// running top, then its own height.
			int columnToUse;
			if (x < center) {
				if (elementNumLeft >= numberInColumn) {
					currentTopRight += defaultValue;
					columnToUse = 2;
				} else {
					currentTopLeft += defaultValue;
					columnToUse = 1;
				}
			} else {
				if (elementNumRight >= numberInColumn) {
					currentTopLeft += defaultValue;
					columnToUse = 1;
				} else {
					currentTopRight += defaultValue;
					columnToUse = 2;
				}
			}

			if (columnToUse == 1) {
				drawBoxedNumberWithLine(g, treeMinutiaNumberBlockColor, treeMinutiaNumberLineColor, currentTopLeft, currentLeftLeft,
						elementHeight, elementWidth, x, y);
				// The text baseline sits at the box bottom because drawVertexNumber adds the box
				// height to the top passed in, less 2 pixels.
				drawVertexNumber(g, vertex, (int) currentLeftLeft, (int) currentTopLeft - 2, elementHeight, elementWidth);
				currentTopLeft += elementHeight;
				elementNumLeft++;
			} else {
				drawBoxedNumberWithLine(g, treeMinutiaNumberBlockColor, treeMinutiaNumberLineColor, currentTopRight, currentRightLeft,
						elementHeight, elementWidth, x, y);
				drawVertexNumber(g, vertex, (int) currentRightLeft, (int) currentTopRight - 2, elementHeight, elementWidth);
				currentTopRight += elementHeight;
				elementNumRight++;
			}
		}

		// The hovered mark is drawn after all others in its vertex color, or with tree colors off
		// in the selected color and a 1-pixel stroke, since 5 / 5 is 1 in integer division.
		if (indexHovering != -1) {
			Color mColor;
			float lineWidth;
			if (showTreeMinutiaColor) {
				mColor = hoveredVertex.color;
				lineWidth = TREE_DRAW_MINUTIA_PEN_WIDTH;
			} else {
				mColor = getSelectedMinutiaColor();
				lineWidth = MINUTIA_SELECT_RADIUS/5;
			}
			g.setColor(mColor);
			((Graphics2D) g).setStroke(new BasicStroke(lineWidth));
			drawMinutia(hoveredMinutia, g, true);
		}
		if (indexPulsing != -1) {
			Color mColor;
			float lineWidth;
			if (showTreeMinutiaColor) {
				mColor = pulsingVertex.color;
				lineWidth = TREE_DRAW_MINUTIA_PEN_WIDTH;
			} else {
				mColor = getSelectedMinutiaColor();
				lineWidth = MINUTIA_SELECT_RADIUS/5;
			}

			// A pulsing minutia that is also hovered is not drawn again, as the hover mark above
			// already covers it.
			if (indexPulsing != indexHovering) {
				g.setColor(mColor);
				((Graphics2D) g).setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH));
				drawMinutia(pulsingMinutia, g, false);
			}
			// The ring uses the chosen stroke width and is drawn only while pulsing is allowed;
			// drawPulseMinutia also needs a running timer and a nonzero phase.
			if (allowPulse) {
				float x = pulsingMinutia.getX() * coefficient;
				float y = pulsingMinutia.getY() * coefficient;
				g.setColor(mColor);
				((Graphics2D) g).setStroke(new BasicStroke(lineWidth));
				drawPulseMinutia(g, x, y);
			}
		}

		// Only a change of the pulsing minutia notifies listeners; losing it also clears the
		// stored mate index to -1.
		if (indexPulsing != selectedTreeMinutiaIndex1) {
			selectedTreeMinutiaIndex1 = indexPulsing;
			if (indexPulsing == -1) {
				selectedTreeMinutiaIndex2 = -1;
			}
			onSelectedTreeMinutiaIndexChanged();
		}
	}

	/**
	 * Draws one straight line per tree edge between the two minutiae of the chosen side, in
	 * treeColor and treeLineWidth. On side 0 the first minutia index past the list ends the
	 * method, so no later lines are drawn either.
	 */
	private void drawTreeLines(Graphics g) {
		List<M> minutiae = getNativeMinutiae();
		NIndexPair[] pairs = matedMinutia;
		float coefficient = horzResolution / RESOLUTION;

		for (NIndexPair pair : tree) {

			Minutia first;
			Minutia second;
			if (matedMinutiaPairIndex == 0) {
				int index = pairs[pair.index1].index1;
				if (index >= minutiae.size()) {
					return;
				}

				first = convertToMinutia(minutiae.get(index));
				index = pairs[pair.index2].index1;
				if (index >= minutiae.size()) {
					return;
				}
				second = convertToMinutia(minutiae.get(index));
			} else {
				first = convertToMinutia(minutiae.get(pairs[pair.index1].index2));
				second = convertToMinutia(minutiae.get(pairs[pair.index2].index2));
			}

			int x = (int) (first.getX() * coefficient);
			int y = (int) (first.getY() * coefficient);

			int x1 = (int) (second.getX() * coefficient);
			int y1 = (int) (second.getY() * coefficient);

			g.setColor(treeColor);
			((Graphics2D) g).setStroke(new BasicStroke((float) treeLineWidth));
			g.drawLine(x, y, x1, y1);
		}
	}

	/**
	 * Squared Euclidean distance in template units, rounded to int; prepareTree only orders edges
	 * by it, so the square root is not needed. Example: (0,0) and (3,4) give 25.
	 */
	private int distance(Minutia first, Minutia second) {
		return (int) Math.round(Math.pow(first.getX() - second.getX(), 2) + Math.pow(first.getY() - second.getY(), 2));
	}

	/**
	 * Returns the first vertex with the given index, or a new unlisted vertex with index -1 and no
	 * color that colorVertices fills in and adds.
	 */
	private TreeVertex searchForVertex(List<TreeVertex> list, int index) {

		TreeVertex vertex = new TreeVertex(-1, null);
		if (list != null) {
			for (TreeVertex vert : list) {
				if (vert.index == index) {
					vertex = vert;
					break;
				}
			}
		}
		return vertex;
	}

	/**
	 * Invoked when timer's interval has expired.
	 */
	final void timerOnTick() {
		// The phase advances only while a minutia is selected and a finger is set, wrapping from 2
		// back to 0; a repaint is requested on every tick either way.
		if (getSelectedMinutiaIndex() == -1) {
			// do nothing
		} else if (abstractFinger != null) {
			++pulsingTimerState;
			pulsingTimerState %= MAXIMUM_PULSE_STATE;
		}
		repaint();
	}

	// =============================================================
	// Protected Methods
	// =============================================================

	/** Resets all selection and hover indexes. */
	protected void resetSelectionIndexes() {
		// Each setter ignores an unchanged value, so the explicit change events still repaint and
		// notify listeners when an index was already -1; hover setters run after selection so
		// tooltip state is recomputed last.
		setSelectedMinutiaIndex(-1);
		onSelectedMinutiaIndexChanged();
		setHoveredMinutiaIndex(-1);

		setSelectedCoreIndex(-1);
		onSelectedCoreIndexChanged();
		setHoveredCoreIndex(-1);

		setSelectedDeltaIndex(-1);
		onSelectedDeltaIndexChanged();
		setHoveredDeltaIndex(-1);
	}

	/** Draws a number representing the index of a minutia that is marked with this vertex. */
	protected final void drawVertexNumber(Graphics g, TreeVertex vertex, int x, int y) {
		// Writes the vertex index, which is a position in matedMinutia, with its baseline at y.
		g.setColor(treeMinutiaNumberColor);
		g.setFont(treeMinutiaNumberFont);
		g.drawString(String.valueOf(vertex.index), x, y);
	}

	/** Draws a number representing the index of a minutia that is marked with this vertex in a box. */
	protected final void drawVertexNumber(Graphics g, TreeVertex vertex, int x, int y, float elementHeight, float elementWidth) {
		g.setColor(treeMinutiaNumberColor);
		g.setFont(treeMinutiaNumberFont);
		String text = String.valueOf(vertex.index);

		// Centers the text horizontally in the box using the width measured for the number font,
		// then places the baseline at y plus the box height.
		int newX = x + (int) ((elementWidth - g.getFontMetrics(treeMinutiaNumberFont).stringWidth(text)) / 2);
		g.drawString(text, newX, (int) (y + elementHeight));
	}

	/** Draws a colored box and a line pointing from it to the minutia location. */
	protected final void drawBoxedNumberWithLine(Graphics g, Color bColor, Color pColor, float top, float left, float elementHeight,
			float elementWidth, float minX, float minY) {
		// Fills the box, then draws a 1-pixel line from the middle of its left edge when the
		// minutia lies left of the box, otherwise from its right edge, to the minutia position.
		g.setColor(bColor);
		g.fillRect((int) left, (int) top, (int) elementWidth, (int) elementHeight);
		float fromLeft = minX < left ? left : left + elementWidth;

		g.setColor(pColor);
		((Graphics2D) g).setStroke(new BasicStroke(1));
		g.drawLine((int) fromLeft, (int) (top + elementHeight / 2), (int) minX, (int) minY);
	}

	/** @param index - index of the minutia or -1 when nothing is being clicked @param x,y - coordinates of the mouse click @return - whether the 
	 * click happened near the minutia angle line. */
	protected boolean checkMinutiaAngleSelected(int index, int x, int y) {
		// Returns true when the click, converted to template units, falls inside a tolerance
		// circle around the point 30 units from the minutia along its signed direction. The
		// squared tolerance is (8000 / horz) * (8000 / vert), which at 500 DPI is 16 * 16 = 256, a
		// radius of 16 units.
		if (index < 0) {
			return false;
		}

		List<M> minutiae = getNativeMinutiae();
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = 8000.0f;
		float rr2 = tmp / horzResolution * (tmp / vertResolution); // screen distance
		// angle line length
		final float l = MINUTIA_DRAW_LINE_LENGTH * 2;

		Minutia m = convertToMinutia(minutiae.get(index));

		float dx = m.getX() - xx;
		float dy = m.getY() - yy;

		double angle = isClockWise() ? -m.getAngle() : m.getAngle();
		float dxx = dx + (float) (l * Math.cos(angle));
		float dyy = dy + (float) (l * Math.sin(angle));
		if (dxx * dxx + dyy * dyy <= rr2) {
			return true;
		}
		return false;
	}

	/** @param index - index of the core @return - whether the click happened near the core angle line. */
	protected boolean checkCoreAngleSelected(int index, int x, int y) {
		// Same test as for minutiae, with the point 20 units out along the core direction; a core
		// whose raw angle is -1 or whose angle is NaN never matches.
		if (index < 0) {
			return false;
		}

		List<C> cores = getNativeCores();
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = 8000.0f;
		float rr2 = tmp / horzResolution * (tmp / vertResolution); // screen distance
		// angle line length
		final float s = CORE_DRAW_LINE_LENGTH;

		Core core = convertToCore(cores.get(index));
		float dx = core.getX() - xx;
		float dy = core.getY() - yy;

		double angle = isClockWise() ? -core.getAngle() : core.getAngle();
		if (core.getRawAngle() == -1 || Double.isNaN(angle)) {
			return false;
		}
		float dxx = dx + (float) (s * Math.cos(angle));
		float dyy = dy + (float) (s * Math.sin(angle));
		if (dxx * dxx + dyy * dyy <= rr2) {
			return true;
		}
		return false;
	}

	/**
	 * Paints the chosen image at the origin; paint has already applied that image's rotation and
	 * flip transform to g.
	 */
	protected void drawBitmap(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		NViewImage nViewImage;
		if (getShownImage() == ShownImage.ORIGINAL) {
			nViewImage = this.image;
		} else if (getShownImage() == ShownImage.RESULT) {
			nViewImage = this.resultImage;
		} else {
			// select nothing to display Image.NONE
			nViewImage = null;
		}

		if (nViewImage != null) {
			g2d.drawImage(nViewImage.getImage(), 0, 0, this);
		}
	}

	/**
	 * Order: unselected cores and deltas, unselected minutiae, neighbors of the selected minutia,
	 * the selected minutia, then the selected core or delta, so selected marks end on top. Each
	 * group sets its own color and stroke because the selected-drawing methods leave a 4-pixel
	 * stroke on g.
	 */
	protected void drawFeatures(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		if (abstractFinger == null) {
			return;
		}
		List<C> cores = getNativeCores();
		List<D> deltas = getNativeDeltas();

		// cores & deltas
		if (showSingularPoints) {
			if (cores != null) {
				int coreCount = cores.size();
				g2d.setColor(getSingularPointColor());
				g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH));
				for (int i = 0; i < coreCount; i++) {
					if (i != selectedCoreIndex) {
						drawCore(convertToCore(cores.get(i)), g2d, false, i == hoveredCoreIndex);
					}
				}
			}
			if (deltas != null) {
				int deltasCount = deltas.size();
				g2d.setColor(getSingularPointColor());
				g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH));
				for (int i = 0; i < deltasCount; i++) {
					if (i != selectedDeltaIndex) {
						drawDelta(convertToDelta(deltas.get(i)), g2d, i == hoveredDeltaIndex);
					}
				}
			}
		}

		// minutiae
		if (showMinutiae) {
			List<M> minutiae = getNativeMinutiae();
			List<MN[]> minutiaeNeighbors = getNativeMinutiaeNeighbours();

			if (minutiae != null) {
				int minutiaeCount = minutiae.size();
				g2d.setColor(getMinutiaColor());
				// TREE_DRAW_MINUTIA_PEN_WIDTH / 2 is 1 in integer division.
				g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH / 2));

				for (int i = 0; i < minutiaeCount; i++) {
					if (selectedMinutiaIndex != i) {
						int j = i;
						drawMinutia(convertToMinutia(minutiae.get(j)), g2d, i == hoveredMinutiaIndex);
					}
				}
			}

			if (selectedMinutiaIndex != -1 && minutiae != null && selectedMinutiaIndex < minutiae.size()) {			// check precondition

				Minutia m = convertToMinutia(minutiae.get(selectedMinutiaIndex));

				// The neighbor list for the selected minutia is picked by its own index; entries
				// with index -1 are empty slots and are skipped.
				if (!minutiaeNeighbors.isEmpty()) {
					// draw neighbours
					g2d.setColor(getNeighborMinutiaColor());
					g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH / 2));
					for (MinutiaNeighbor nb : convertMinutiaNeighbors(minutiaeNeighbors.get(selectedMinutiaIndex))) {
						if (nb.getIndex() != -1) {
							Minutia nm = convertToMinutia(minutiae.get(nb.getIndex()));
							drawMinutia(nm, g2d, nb.getIndex() == hoveredMinutiaIndex);
						}
					}
				}
				g2d.setColor(selectedMinutiaColor);
				g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH / 2));
				drawMinutia(m, g2d, true, (selectedMinutiaIndex == hoveredMinutiaIndex));
			}
		}

		// selected cores and deltas
		if (showSingularPoints) {
			if (selectedCoreIndex != -1 && cores != null && selectedCoreIndex < cores.size()) { // check precondition
				g2d.setColor(selectedSingularPointColor);
				g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH));
				drawCore(convertToCore(cores.get(selectedCoreIndex)), g, true, selectedCoreIndex == hoveredCoreIndex);
			}

			if (selectedDeltaIndex != -1 && deltas != null && selectedDeltaIndex < deltas.size()) { // check precondition
				g2d.setColor(selectedSingularPointColor);
				g2d.setStroke(new BasicStroke(TREE_DRAW_MINUTIA_PEN_WIDTH));
				drawDelta(convertToDelta(deltas.get(selectedDeltaIndex)), g, selectedDeltaIndex == hoveredDeltaIndex);
			}
		}
	}

	/** Selects features and returns true if any was selected. */
	protected boolean selectFeature(Point pt) {
		// Priority is minutia, then core, then delta. A miss passes -1 to that kind's setter, and
		// setting -1 clears all three kinds, so a click on empty space leaves nothing selected.
		if (isAllowSelection()) {
			if (isShowMinutiae()) {
				setSelectedMinutiaIndex(getMinutiaAtScreenPoint(pt.x, pt.y));
				if (getSelectedMinutiaIndex() != -1) {
					return true;
				}
			}

			if (isShowSingularPoints()) {
				setSelectedCoreIndex(getCoreAtScreenPoint(pt.x, pt.y));
				if (getSelectedCoreIndex() != -1) {
					return true;
				}

				setSelectedDeltaIndex(getDeltaAtScreenPoint(pt.x, pt.y));
				if (getSelectedDeltaIndex() != -1) {
					return true;
				}
			}
		}
		return false;
	}

	// =============================================================
	// Public Methods
	// =============================================================

	@Override
	protected final void dataChanged() {
		// get finger view resolution, width and height in DPI

		switch (getShownImage()) {
			// Takes the parent's oddQuadrantRotate from the shown image, then derives resolution
			// and size: an empty image gives resolution 1 and size 0, otherwise native resolution
			// and image size. When the result image or a finger exists, resolution is raised to
			// native with the size scaled alike, and the size grows to cover the result image or
			// template. Example: no image and a 400 x 500 template at 500 DPI give width 0 * 500 /
			// 1 = 0, resolution 500, then width 400 and height 500.
			case ORIGINAL:
				oddQuadrantRotate = image.isOddQuadrantRotate();
				break;
			case RESULT:
				oddQuadrantRotate = resultImage.isOddQuadrantRotate();
				break;
			case NONE:
				oddQuadrantRotate = false;
				break;
			default:
				throw new AssertionError("Unknown shown image: " + getShownImage()); //$NON-NLS-1$
		}

		if (image.isEmpty()) {
			horzResolution = 1;
			vertResolution = 1;
			width = 0;
			height = 0;
		} else {
			horzResolution = getNativeHorzResolution();
			vertResolution = getNativeVertResolution();
			width = image.getWidth();
			height = image.getHeight();
		}

		if (!resultImage.isEmpty()) {
			if (horzResolution < getNativeHorzResolution()) {
				width = width * getNativeHorzResolution() / horzResolution;
				horzResolution = getNativeHorzResolution();
			}
			if (vertResolution < getNativeVertResolution()) {
				height = height * getNativeVertResolution() / vertResolution;
				vertResolution = getNativeVertResolution();
			}
			final float w = (resultImage.getWidth() * horzResolution) / getNativeHorzResolution();
			final float h = (resultImage.getHeight() * vertResolution) / getNativeVertResolution();
			if (width < w) {
				width = w;
			}
			if (height < h) {
				height = h;
			}
		}

		if (abstractFinger != null) {
			if (horzResolution < getNativeHorzResolution()) {
				width = width * getNativeHorzResolution() / horzResolution;
				horzResolution = getNativeHorzResolution();
			}
			if (vertResolution < getNativeVertResolution()) {
				height = height * getNativeVertResolution() / vertResolution;
				vertResolution = getNativeVertResolution();
			}
			final float w = (getNativeWidth() * horzResolution) / getNativeHorzResolution();
			final float h = (getNativeHeight() * vertResolution) / getNativeVertResolution();
			if (width < w) {
				width = w;
			}
			if (height < h) {
				height = h;
			}
		}

		// Sizes are rounded up so a fractional width or height still fits in whole pixels.
		super.dataChanged((int) Math.ceil(width), (int) Math.ceil(height), oddQuadrantRotate);
	}

	/** Converts screen coordinates to image coordinates. */
	protected final Point transformPoint(Point pt) {
		// Undoes the centering transform first, then the shown image's transform, and truncates to
		// int; the result is in image pixels at view resolution, which the hit tests convert to
		// template units.
		AffineTransform imageTransformation;
		if (getShownImage() == ShownImage.ORIGINAL) {
			imageTransformation = getNViewImage().getTransform();
		} else if (getShownImage() == ShownImage.RESULT) {
			imageTransformation = getNViewResultImage().getTransform();
		} else {
			imageTransformation = new AffineTransform();
		}

		try {
			Point2D pt2D = getCenterTransform().createInverse().transform(pt, null);
			pt2D = imageTransformation.createInverse().transform(pt2D, null);
			return new Point((int) pt2D.getX(), (int) pt2D.getY());
		} catch (NoninvertibleTransformException e) {
			// A transform that cannot be inverted is treated as impossible and surfaces as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/** Occurs when a mouse button is pressed. */
	public void onMouseDown(MouseEvent e) {
		// Capture is cleared first; a tool whose onMouseDown returns true keeps the mouse until
		// onMouseUp, otherwise the click selects a feature when a finger is set and selection is
		// allowed.
		toolMouseCaptured = false;
		Point pt = transformPoint(e.getPoint());

		if (getActiveTool() != null && getActiveTool().onMouseDown(e, pt)) {
			toolMouseCaptured = true;
		} else if (abstractFinger != null && allowSelection) {
			selectFeature(pt);
		}
	}

	/** Occurs when the mouse moves. */
	public void onMouseMove(MouseEvent e) {
		// While a tool holds the mouse, moves go only to it; otherwise all three hover indexes are
		// recomputed, each firing its own handler only when it changes.
		Point pt = transformPoint(e.getPoint());
		if (toolMouseCaptured) {
			if (activeTool != null) {
				activeTool.onMouseMove(e, pt);
			}
		} else if (abstractFinger != null && allowHover) {
			setHoveredMinutiaIndex(getMinutiaAtScreenPoint(pt.x, pt.y));
			setHoveredCoreIndex(getCoreAtScreenPoint(pt.x, pt.y));
			setHoveredDeltaIndex(getDeltaAtScreenPoint(pt.x, pt.y));
		}
	}

	/** Occurs when a mouse button is released. */
	public void onMouseUp(MouseEvent e) {
		// The tool gets the release in image coordinates before capture is dropped; a release
		// without capture is ignored.
		if (toolMouseCaptured) {
			if (getActiveTool() != null) {
				Point pt = transformPoint(e.getPoint());
				getActiveTool().onMouseUp(e, pt);
			}
			toolMouseCaptured = false;
		}
	}

	/** Raise the selected tree minutia index changed event. */
	public void onSelectedTreeMinutiaIndexChanged() {
		// Each listener gets a new event carrying selectedTreeMinutiaIndex2, the mate's minutia
		// index on the other side, or -1 when no tree minutia is selected.
		repaint();
		for (MinutiaSelectionListener l : minutiaSelectionListeners) {
			l.selectedMinutiaIndexChanged(new MinutiaSelectionEvent(this, selectedTreeMinutiaIndex2));
		}
	}

	/** Converts screen point to finger template position. */
	public Point screenPointToTemplatePosition(int x, int y) {
		// Scales view pixels to 500 DPI template units and truncates, so x 300 at 1000 DPI becomes
		// 150; no view or image transform is undone here.
		x = (int) (x * RESOLUTION / horzResolution);
		y = (int) (y * RESOLUTION / vertResolution);
		return new Point(x, y);
	}

	/** Returns the minutia index at the given point or -1 when nothing hit. Uses 500 DPI coordinates. @return Minutia index at the point. */
	public int getMinutiaAtScreenPoint(int x, int y) {
		// Expects coordinates from transformPoint. The squared radius is (5 * 500 * scale / horz)
		// * (5 * 500 * scale / vert), so at 500 DPI and scale 1 it is 25, a radius of 5 units; the
		// first minutia in list order inside it wins.
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = MINUTIA_SELECT_RADIUS * RESOLUTION * (float) getScale();
		float rr = tmp / horzResolution * (tmp / vertResolution); // screen distance

		List<M> minutiae = getNativeMinutiae();

		int c = minutiae.size();
		for (int i = 0; i != c; i++) {
			Minutia m = convertToMinutia(minutiae.get(i));

			float dx = m.getX() - xx;
			float dy = m.getY() - yy;
			if (dx * dx + dy * dy <= rr) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the core index at the given point or -1 when nothing hit. Uses 500 DPI coordinates. @return Core index at the point. */
	public int getCoreAtScreenPoint(int x, int y) {
		// Unlike the minutia test, this radius ignores the view scale: 5 template units at 500
		// DPI, smaller at higher resolutions.
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = CORE_SELECT_RADIUS * RESOLUTION;
		float rr = tmp / horzResolution * (tmp / vertResolution); // screen distance

		List<C> cores = getNativeCores();
		int c = cores.size();
		for (int i = 0; i != c; i++) {
			Core m = convertToCore(cores.get(i));

			float dx = m.getX() - xx;
			float dy = m.getY() - yy;
			if (dx * dx + dy * dy <= rr) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the delta index at the given point or -1 when nothing hit. Uses 500 DPI coordinates. @return Delta index at the point. */
	public int getDeltaAtScreenPoint(int x, int y) {
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = DELTA_SELECT_RADIUS * RESOLUTION; // screen distance
		float rr = tmp / horzResolution * (tmp / vertResolution);

		List<D> deltas = getNativeDeltas();
		int c = deltas.size();
		for (int i = 0; i != c; i++) {
			Delta m = convertToDelta(deltas.get(i));

			float dx = m.getX() - xx;
			float dy = m.getY() - yy;
			if (dx * dx + dy * dy <= rr) {
				return i;
			}
		}
		return -1;
	}

	// =============================================================
	// Overrides
	// =============================================================

	/** Paints the control on the specified graphics context. */
	@Override
	public void paintComponent(Graphics g) {
		// Runs inside the copy of g that paint prepared with the image transform, so every mark
		// shares image coordinates. The tree needs showTree, treeReady and a finger, and the tool
		// overlay is painted after the selection rectangle.
		drawBitmap(g);
		drawFeatures(g);

		// tree
		if (isShowTree() && treeReady) {
			if (abstractFinger != null) {
				drawTree(g);
			}
		}

		// selection
		if (selection != null) {
			selection.draw(g);
			selection.drawTrackers(g);
		}

		if (activeTool != null) {
			activeTool.onPaint(g);
		}
		super.paintComponent(g);
	}

	@Override
	public void paint(Graphics g) {
		// Works on a copy so the transform from prepareGraphics does not stay on the caller's
		// graphics; NONE uses the original image's transform.
		Graphics2D g2d = (Graphics2D) g.create();

		if (getShownImage() == ShownImage.RESULT) {
			prepareGraphics(g2d, resultImage.getTransform());
		} else {
			prepareGraphics(g2d, image.getTransform());
		}

		super.paint(g2d);
		g2d.dispose();
	}

	/** Returns the string to be used as the tooltip for event. */
	@Override
	public String getToolTipText() {
		// A ridge count tooltip needs both a selected and a hovered minutia. The text gives the
		// ridge count to the hovered minutia and its position i in the selected minutia's neighbor
		// list; null, meaning no tooltip, is returned when there are no neighbor lists or the
		// hovered minutia is not a neighbor.
		if (selectedMinutiaIndex < 0 || hoveredMinutiaIndex < 0) {
			return super.getToolTipText();
		}

		List<MN[]> minutiaeNeighbors = getNativeMinutiaeNeighbours();
		if (minutiaeNeighbors.isEmpty()) {
			return null;
		}

		MinutiaNeighbor[] neighbors = convertMinutiaNeighbors(minutiaeNeighbors.get(selectedMinutiaIndex));

		for (int i = 0; i < neighbors.length; i++) {
			if (neighbors[i].getIndex() == hoveredMinutiaIndex) {
				return getString(keyRidgeCountFormat, neighbors[i].getRidgeCount(), i);
			}
		}
		return null;
	}

	/** Returns a system-specific tooltip location. */
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		// locate the tooltip at same point where mouse
		return e.getPoint();
	}

	// =============================================================
	// Public Events
	// =============================================================

	public void onHoveredMinutiaIndexChanged() {
		// ToolTipManager.sharedInstance() is one manager for the whole application, so this switch
		// turns tooltips on or off for every component, on only while both a selection and a hover
		// exist.
		invalidate();
		repaint();

		ToolTipManager.sharedInstance().setEnabled(selectedMinutiaIndex >= 0 && hoveredMinutiaIndex >= 0);
	}

	public void onHoveredCoreIndexChanged() {
		invalidate();
		repaint();

		ToolTipManager.sharedInstance().setEnabled(selectedCoreIndex >= 0 && hoveredCoreIndex >= 0);
	}

	public void onHoveredDeltaIndexChanged() {
		invalidate();
		repaint();

		ToolTipManager.sharedInstance().setEnabled(selectedDeltaIndex >= 0 && hoveredDeltaIndex >= 0);
	}

	/** Raises the selected minutia index changed event. */
	public void onSelectedMinutiaIndexChanged() {
		// Each selection setter calls all three of these handlers, so index listeners receive
		// three notifications for a single selection change.
		invalidate();
		repaint();
		fireIndexChanged();
	}

	/** Raises the selected core index changed event. */
	public void onSelectedCoreIndexChanged() {
		invalidate();
		repaint();
		fireIndexChanged();
	}

	/** Raises the selected delta index changed event. */
	public void onSelectedDeltaIndexChanged() {
		invalidate();
		repaint();
		fireIndexChanged();
	}

	public void clearSelectedArea() {
		// Only drops the rectangle; no repaint is requested here.
		selection = null;
	}

	/** Occurs when the mouse is moved. */
	@Override
	public final void mouseMoved(MouseEvent e) {
		onMouseMove(e);
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		// Dragging is routed like moving, so a tool that holds the mouse keeps receiving positions
		// during a drag.
		onMouseMove(e);
	}

	/** Occurs when a mouse button is pressed. */
	@Override
	public final void mousePressed(MouseEvent e) {
		onMouseDown(e);
	}

	/** Occurs when a mouse button is released. */
	@Override
	public final void mouseReleased(MouseEvent e) {
		onMouseUp(e);
	}

	public final void addMinutiaSelectionListener(MinutiaSelectionListener l) {
		// The same listener may be added twice; remove drops only its first occurrence.
		minutiaSelectionListeners.add(l);
	}

	public final void removeMinutiaSelectionListener(MinutiaSelectionListener l) {
		minutiaSelectionListeners.remove(l);
	}

	public final void addIndexChangeListener(IndexSelectionListener l) {
		indexSelectionListeners.add(l);
	}

	public final void removeIndexChangeListener(IndexSelectionListener l) {
		indexSelectionListeners.remove(l);
	}

	// =============================================================
	// Getters and Setters
	// =============================================================

	public boolean isToolMouseCaptured() {
		return toolMouseCaptured;
	}

	public void setToolMouseCaptured(boolean toolMouseCaptured) {
		this.toolMouseCaptured = toolMouseCaptured;
	}

	protected Object getFinger() {
		return abstractFinger;
	}

	protected void setFinger(Object finger) {
		// Selections are reset before the property event and dataChanged resizes afterwards, so
		// indexes from the old finger are already cleared when listeners run.
		Object oldFinger = this.abstractFinger;
		this.abstractFinger = finger;
		resetSelectionIndexes();
		firePropertyChange(FINGER_CHANGED_PROPERTY, oldFinger, finger);
		dataChanged();
	}

	/** Gets or sets a value indicating whether minutia selection is allowed. @return Value indicating whether minutia selection is allowed. */
	public final boolean isAllowSelection() {
		return allowSelection;
	}

	public final void setAllowSelection(boolean allowSelection) {
		// Switching selection in either direction clears every selection and hover index and
		// repaints.
		boolean oldAllowSelection = isAllowSelection();
		this.allowSelection = allowSelection;
		firePropertyChange(ALLOW_SELECTION_CHANGED_PROPERTY, oldAllowSelection, allowSelection);
		if (allowSelection != oldAllowSelection) {
			resetSelectionIndexes();
			repaint();
		}
	}

	/** Gets or sets a value indicating whether minutia hover is allowed. @return Value indicating whether minutia hover is allowed. */
	public final boolean isAllowHover() {
		return allowHover;
	}

	public final void setAllowHover(boolean allowHover) {
		// A change clears selections as well as hovers; tooltip registration from
		// initializeComponent stays as it was.
		boolean oldAllowHover = this.isAllowHover();
		this.allowHover = allowHover;
		firePropertyChange(ALLOW_HOVER_CHANGED_PROPERTY, oldAllowHover, allowHover);
		if (allowHover != oldAllowHover) {
			resetSelectionIndexes();
		}
	}

	/** Gets a value indicating whether image should be automatically rotated and flipped to correctly orientate palm or fingerprint. */
	public boolean isAutomaticRotateFlipImage() {
		return automaticRotateFlipImage;
	}

	public void setAutomaticRotateFlipImage(boolean automaticRotateFlipImage) {
		// Only the original image holder receives the new setting here, and dataChanged is not
		// called.
		if (this.automaticRotateFlipImage != automaticRotateFlipImage) {
			this.automaticRotateFlipImage = automaticRotateFlipImage;
			image.setRotateFlipImage(automaticRotateFlipImage);
		}
	}

	/** Gets or sets image type that should be displayed. */
	public ShownImage getShownImage() {
		return shownImage;
	}

	public void setShownImage(ShownImage shownImage) {
		// dataChanged runs on a change because oddQuadrantRotate and the view size depend on which
		// image is shown.
		ShownImage oldShownImage = getShownImage();
		this.shownImage = shownImage;

		firePropertyChange(SHOWN_IMAGE_CHANGED_PROPERTY, oldShownImage, shownImage);
		if (shownImage != oldShownImage) {
			dataChanged();
		}
	}

	/** Gets or sets a value indicating whether minutiae are shown. @return A value indicating whether minutiae are shown. */
	public boolean isShowMinutiae() {
		return showMinutiae;
	}

	public void setShowMinutiae(boolean showMinutiae) {
		// Hiding minutiae clears every selection, cores and deltas included; showing them keeps
		// the current ones.
		boolean oldShowMinutiae = isShowMinutiae();
		this.showMinutiae = showMinutiae;
		firePropertyChange(SHOW_MINUTIAE_CHANGED_PROPERTY, oldShowMinutiae, showMinutiae);
		if (showMinutiae != oldShowMinutiae) {
			if (!showMinutiae) {
				resetSelectionIndexes();
			}
			dataChanged();
		}
	}

	/** Gets or sets a value indicating whether singular points (cores and deltas) are shown. */
	public boolean isShowSingularPoints() {
		return showSingularPoints;
	}

	public void setShowSingularPoints(boolean showSingularPoints) {
		// Hiding singular points likewise clears every selection, minutiae included.
		boolean oldShowSingularPoints = isShowSingularPoints();
		this.showSingularPoints = showSingularPoints;
		firePropertyChange(SHOW_SINGULAR_POINTS_CHANGED_PROPERTY, oldShowSingularPoints, showSingularPoints);
		if (showSingularPoints != oldShowSingularPoints) {
			if (!showSingularPoints) {
				resetSelectionIndexes();
			}
			dataChanged();
		}
	}

	public Color getMinutiaColor() {
		return minutiaColor;
	}

	public void setMinutiaColor(Color color) {
		Color oldColor = getMinutiaColor();
		minutiaColor = color;
		firePropertyChange(MINUTIA_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	public Color getSelectedMinutiaColor() {
		return selectedMinutiaColor;
	}

	public void setSelectedMinutiaColor(Color color) {
		Color oldColor = getSelectedMinutiaColor();
		selectedMinutiaColor = color;
		firePropertyChange(SELECTED_MINUTIA_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	public Color getSingularPointColor() {
		return singularPointColor;
	}

	public void setSingularPointColor(Color color) {
		Color oldColor = getSingularPointColor();
		singularPointColor = color;
		firePropertyChange(SINGULAR_POINT_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	public Color getSelectedSingularPointColor() {
		return selectedSingularPointColor;
	}

	public void setSelectedSingularPointColor(Color color) {
		Color oldColor = getSelectedSingularPointColor();
		selectedSingularPointColor = color;
		firePropertyChange(SELECTED_SINGULAR_POINT_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	public Color getNeighborMinutiaColor() {
		return neighborMinutiaColor;
	}

	public void setNeighborMinutiaColor(Color color) {
		Color oldColor = getNeighborMinutiaColor();
		neighborMinutiaColor = color;
		firePropertyChange(NEIGHBOR_MINUTIA_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	/** Gets or sets currently selected minutia index or -1 when no minutia is selected. @return Currently selected minutia index or -1 when no
	 * minutia is selected. */
	public int getSelectedMinutiaIndex() {
		return selectedMinutiaIndex;
	}

	/**
	 * -1 is always accepted. Any other value is ignored without error when no finger is set,
	 * minutiae are hidden or selection is disallowed, and one outside the minutia list throws
	 * IndexOutOfBoundsException. On a change the core and delta selections are cleared first, each
	 * with its change event, then the new index is stored and announced.
	 */
	public void setSelectedMinutiaIndex(int value) {
		if (selectedMinutiaIndex != value) {
			if (value != -1) {
				if (abstractFinger == null || !showMinutiae || !allowSelection) {
					return;
				}
				if (value < 0 || value >= getNativeMinutiae().size()) {
					throw new IndexOutOfBoundsException();
				}
			}

			selectedCoreIndex = -1;
			onSelectedCoreIndexChanged();

			selectedDeltaIndex = -1;
			onSelectedDeltaIndexChanged();

			selectedMinutiaIndex = value;
			onSelectedMinutiaIndexChanged();
		}
	}

	/** Gets or sets currently selected core index or -1 when no core is selected. @return Currently selected core index or -1 when no core is
	 * selected. */
	public int getSelectedCoreIndex() {
		return selectedCoreIndex;
	}

	/**
	 * Mirror of setSelectedMinutiaIndex for cores, gated by showSingularPoints and checked against
	 * the core list; delta and minutia selections are cleared first.
	 */
	public void setSelectedCoreIndex(int value) {
		if (selectedCoreIndex != value) {
			if (value != -1) {
				if (abstractFinger == null || !showSingularPoints || !allowSelection) {
					return;
				}
				if (value < 0 || value >= getNativeCores().size()) {
					throw new IndexOutOfBoundsException();
				}
			}

			selectedDeltaIndex = -1;
			onSelectedDeltaIndexChanged();

			selectedMinutiaIndex = -1;
			onSelectedMinutiaIndexChanged();

			selectedCoreIndex = value;
			onSelectedCoreIndexChanged();
		}
	}

	/** Gets or sets currently selected delta index or -1 when no delta is selected. @return Currently selected delta index or -1 when no delta is
	 * selected. */
	public int getSelectedDeltaIndex() {
		return selectedDeltaIndex;
	}

	/**
	 * Mirror of setSelectedMinutiaIndex for deltas, gated by showSingularPoints and checked
	 * against the delta list; core and minutia selections are cleared first.
	 */
	public void setSelectedDeltaIndex(int value) {
		if (selectedDeltaIndex != value) {
			if (value != -1) {
				if (abstractFinger == null || !showSingularPoints || !allowSelection) {
					return;
				}
				if (value < 0 || value >= getNativeDeltas().size()) {
					throw new IndexOutOfBoundsException();
				}
			}

			selectedCoreIndex = -1;
			onSelectedCoreIndexChanged();

			selectedMinutiaIndex = -1;
			onSelectedMinutiaIndexChanged();

			selectedDeltaIndex = value;
			onSelectedDeltaIndexChanged();
		}
	}

	/** Gets currently mouse-hovered minutia index or -1 when nothing hit. @return Currently mouse-hovered minutia. */
	public int getHoveredMinutiaIndex() {
		return hoveredMinutiaIndex;
	}

	/** Gets currently mouse-hovered core index or -1 when nothing hit. @return Currently mouse-hovered core. */
	public int getHoveredCoreIndex() {
		return hoveredCoreIndex;
	}

	/** Gets currently mouse-hovered delta index or -1 when nothing hit. @return Currently mouse-hovered delta. */
	public int getHoveredDeltaIndex() {
		return hoveredDeltaIndex;
	}

	public RectangleSelection<M, C, D, MN> getSelection() {
		return selection;
	}

	public void setSelection(RectangleSelection<M, C, D, MN> selection) {
		this.selection = selection;
	}

	/** Determines whether the selected area of the image is different than the full image area. */
	public boolean isPartOfImageSelected() {
		// Compares the inner rectangle with the view size computed by dataChanged: a rectangle
		// starting at 0,0 with exactly that width and height counts as the whole image.
		if (selection == null) {
			return false;
		}
		Rectangle r = selection.getInnerRectangle();
		int left = r.x;
		int top = r.y;
		return left > 0 || top > 0 || Double.compare(width, r.width) != 0 || Double.compare(height, r.height) != 0;
	}

	/** Checks if the image has a selection. */
	public boolean hasSelection() {
		return selection != null;
	}

	public Rectangle getSelectedImageArea() {
		// Takes the selection's inner rectangle or the whole image, then with a finger rescales
		// from view resolution to native resolution, truncating each field. Example: native 500
		// DPI and view 1000 DPI turn a 200-pixel wide area into 100.
		Rectangle imageArea = new Rectangle();
		if (selection != null) {
			imageArea = selection.getInnerRectangle();
		} else if (image != null) {
			imageArea.x = 0;
			imageArea.y = 0;
			imageArea.width = image.getWidth();
			imageArea.height = image.getHeight();
		} else if (abstractFinger != null) {
			imageArea.x = 0;
			imageArea.y = 0;
			imageArea.width = getNativeWidth();
			imageArea.height = getNativeHeight();
		}

		double horzScale = 1.0;
		double vertScale = 1.0;
		if (abstractFinger != null) {
			horzScale = (double) getNativeHorzResolution() / horzResolution;
			vertScale = (double) getNativeVertResolution() / vertResolution;
		}

		imageArea.x = (int) (imageArea.x * horzScale);
		imageArea.y = (int) (imageArea.y * vertScale);
		imageArea.width = (int) (imageArea.width * horzScale);
		imageArea.height = (int) (imageArea.height * vertScale);

		return imageArea;
	}

	/** Gets or sets array of matching pairs of minutiae. */
	public final NIndexPair[] getMatedMinutiae() {
		// Returns a copy of the array; the NIndexPair objects in it are the same ones the view
		// holds.
		return matedMinutia.clone();
	}

	public final void setMatedMinutiae(NIndexPair[] matedMinutiae) {
		// Stores a copy, marks the tree unready and stops pulsing, but does not rebuild the tree,
		// so prepareTree or setTree must follow before the tree shows again. Arrays.equals
		// compares elements with NIndexPair.equals, so an equal array changes nothing.
		if (matedMinutiae == null) {
			throw new NullPointerException("matedMinutia");
		}

		if (!Arrays.equals(matedMinutia, matedMinutiae)) {
			NIndexPair[] oldValue = matedMinutia;
			matedMinutia = matedMinutiae.clone();
			treeReady = false;
			stopPulsing();
			firePropertyChange(MATED_MINUTIAE_CHANGED_PROPERTY, oldValue, matedMinutiae);
			dataChanged();
		}
	}

	/** Clears array of matching pairs of minutiae. */
	public final void clearMatedMinutia() {
		// Replaces the pairs without firing a property change or repainting, and marks the tree
		// unready.
		matedMinutia = new NIndexPair[0];
		treeReady = false;
	}

	/** Gets or sets which minutia of the mated pairs is used: 0 for the first, otherwise the second. */
	public final int getMatedMinutiaIndex() {
		return matedMinutiaPairIndex;
	}

	public final void setMatedMinutiaIndex(int matedMinutiaPairIndex) {
		// Switching sides neither rebuilds the tree nor clears the cached vertices; prepareTree
		// recomputes edge weights from the side then chosen.
		if (this.matedMinutiaPairIndex != matedMinutiaPairIndex) {
			int oldValue = this.matedMinutiaPairIndex;
			this.matedMinutiaPairIndex = matedMinutiaPairIndex;
			firePropertyChange(MATED_MINUTIA_INDEX_CHANGED_PROPERTY, oldValue, matedMinutiaPairIndex);
			dataChanged();
		}
	}

	/** Gets or sets value indicating whether minutia selected in the tree should pulsate. */
	public final boolean isAllowTreeMinutiaPulse() {
		return allowPulse;
	}

	public final void setAllowTreeMinutiaPulse(boolean allowTreeMinutiaPulse) {
		// Any change restarts from a clean state: timer stopped, phase 0, pulsing minutia and mate
		// forgotten, and a new timer when pulsing is now allowed.
		if (allowPulse != allowTreeMinutiaPulse) {
			boolean oldValue = allowPulse;
			allowPulse = allowTreeMinutiaPulse;
			stopPulsing();
			pulsingTimerState = 0;
			selectedTreeMinutiaIndex1 = -1;
			selectedTreeMinutiaIndex2 = -1;
			if (allowTreeMinutiaPulse) {
				startPulsing();
			}
			firePropertyChange(ALLOW_TREE_MINUTIA_PULSE_CHANGED_PROPERTY, oldValue, allowTreeMinutiaPulse);
			dataChanged();
		}
	}

	/** Gets or sets color of tree minutia number background. */
	public final Color getTreeMinutiaNumberBlockColor() {
		return treeMinutiaNumberBlockColor;
	}

	public final void setTreeMinutiaNumberBlockColor(Color treeMinutiaNumberBlockColor) {
		if (!this.treeMinutiaNumberBlockColor.equals(treeMinutiaNumberBlockColor)) {
			Color oldValue = this.treeMinutiaNumberBlockColor;
			this.treeMinutiaNumberBlockColor = treeMinutiaNumberBlockColor;
			firePropertyChange(TREE_MINUTIA_NUMBER_BLOCK_COLOR_CHANGED_PROPERTY, oldValue, treeMinutiaNumberBlockColor);
			dataChanged();
		}
	}

	/** Gets or sets color of tree minutia number line. */
	public final Color getTreeMinutiaNumberLineColor() {
		return treeMinutiaNumberLineColor;
	}

	public final void setTreeMinutiaNumberLineColor(Color treeMinutiaNumberLineColor) {
		if (!this.treeMinutiaNumberLineColor.equals(treeMinutiaNumberLineColor)) {
			Color oldValue = this.treeMinutiaNumberLineColor;
			this.treeMinutiaNumberLineColor = treeMinutiaNumberLineColor;
			firePropertyChange(TREE_MINUTIA_NUMBER_LINE_COLOR_CHANGED_PROPERTY, oldValue, treeMinutiaNumberLineColor);
			dataChanged();
		}
	}

	/** Gets or sets color of tree minutia number. */
	public final Color getTreeMinutiaNumberColor() {
		return treeMinutiaNumberColor;
	}

	public final void setTreeMinutiaNumberColor(Color treeMinutiaNumberColor) {
		if (!this.treeMinutiaNumberColor.equals(treeMinutiaNumberColor)) {
			Color oldValue = this.treeMinutiaNumberColor;
			this.treeMinutiaNumberColor = treeMinutiaNumberColor;
			firePropertyChange(TREE_MINUTIA_NUMBER_COLOR_CHANGED_PROPERTY, oldValue, treeMinutiaNumberColor);
			dataChanged();
		}
	}

	/** Gets or sets the format in which tree minutia number is displayed. */
	public final MinutiaNumberDisplayFormat getTreeMinutiaNumberDiplayFormat() {
		return treeMinutiaDisplayFormat;
	}

	public final void setTreeMinutiaNumberDiplayFormat(MinutiaNumberDisplayFormat treeMinutiaDiplayFormat) {
		if (treeMinutiaDisplayFormat != treeMinutiaDiplayFormat) {
			MinutiaNumberDisplayFormat oldValue = treeMinutiaDisplayFormat;
			treeMinutiaDisplayFormat = treeMinutiaDiplayFormat;
			firePropertyChange(TREE_MINUTIA_DISPLAY_FORMAT_CHANGED_PROPERTY, oldValue, treeMinutiaDiplayFormat);
			dataChanged();
		}
	}

	/** Gets or sets font in which tree minutia number is displayed. */
	public final Font getTreeMinutiaNumberFont() {
		return treeMinutiaNumberFont;
	}

	public final void setTreeMinutiaNumberFont(Font treeMinutiaNumberFont) {
		if (!this.treeMinutiaNumberFont.equals(treeMinutiaNumberFont)) {
			Font oldValue = this.treeMinutiaNumberFont;
			this.treeMinutiaNumberFont = treeMinutiaNumberFont;
			firePropertyChange(TREE_MINUTIA_NUMBER_FONT_CHANGED_PROPERTY, oldValue, treeMinutiaNumberFont);
			dataChanged();
		}
	}

	/** Gets or sets color of tree lines that represent matching minutia. */
	public final Color getTreeColor() {
		return treeColor;
	}

	public final void setTreeColor(Color treeColor) {
		if (!this.treeColor.equals(treeColor)) {
			Color oldValue = this.treeColor;
			this.treeColor = treeColor;
			firePropertyChange(TREE_COLOR_CHANGED_PROPERTY, oldValue, treeColor);
			dataChanged();
		}
	}

	/** Gets or sets width of tree lines that represent matching minutia. It must be a positive value. */
	public final double getTreeWidth() {
		return treeLineWidth;
	}

	public final void setTreeLineWidth(double treeLineWidth) {
		// Zero, negative and NaN widths are ignored without error, as is an unchanged width, since
		// NaN > 0 is false.
		if (Double.compare(this.treeLineWidth, treeLineWidth) != 0 && treeLineWidth > 0) {
			double oldValue = this.treeLineWidth;
			this.treeLineWidth = treeLineWidth;
			firePropertyChange(TREE_WIDTH_CHANGED_PROPERTY, oldValue, treeLineWidth);
			dataChanged();
		}
	}

	/** Gets or sets a value indicating whether the minutia tree is shown. */
	public final boolean isShowTree() {
		return showTree;
	}

	public final void setShowTree(boolean showTree) {
		if (this.showTree != showTree) {
			boolean oldValue = this.showTree;
			this.showTree = showTree;
			firePropertyChange(SHOW_TREE_CHANGED_PROPERTY, oldValue, showTree);
			dataChanged();
		}
	}

	/** Gets or sets a value indicating whether the minutia marks colored according to the tree are shown. */
	public final boolean isShowTreeMinutiaColor() {
		return showTreeMinutiaColor;
	}

	public final void setShowTreeMinutiaColor(boolean showTreeMinutiaColor) {
		if (this.showTreeMinutiaColor != showTreeMinutiaColor) {
			boolean oldValue = this.showTreeMinutiaColor;
			this.showTreeMinutiaColor = showTreeMinutiaColor;
			firePropertyChange(SHOW_TREE_MINUTIA_COLOR_CHANGED_PROPERTY, oldValue, showTreeMinutiaColor);
			dataChanged();
		}
	}

	/** Gets or sets minutiae tree. */
	public final NIndexPair[] getTree() {
		// Returns a copy whose edges refer to positions in matedMinutia.
		return tree.clone();
	}

	public final void setTree(NIndexPair[] tree) {
		// Expects edges as matedMinutia positions, as prepareTree produces them. An equal array is
		// ignored; otherwise cached vertices are cleared so colors are rebuilt, a copy is stored,
		// the tree becomes ready and pulsing restarts when allowed.
		if (tree == null) {
			throw new NullPointerException("tree");
		}

		if (Arrays.equals(this.tree, tree)) {
			return;
		}

		NIndexPair[] oldValue = this.tree;
		treeReady = false;
		vertices.clear();
		stopPulsing();
		this.tree = tree.clone();
		treeReady = true;
		if (allowPulse) {
			startPulsing();
		}
		firePropertyChange(TREE_CHANGED_PROPERTY, oldValue, this.tree);
		dataChanged();
	}

	/** Clears minutia tree. */
	public final void clearTree() {
		// Replaces the edges only: treeReady, the cached vertices and the pulse timer stay as they
		// are, and no event or repaint follows.
		tree = new NIndexPair[0];
	}

	/** Gets a list of colors used for minutiae related to the tree. */
	public final List<Color> getTreeMinutiaColors() {
		// Returns the palette list itself; Arrays.asList allows set but not add or remove, and a
		// set changes the colors of vertices colored afterwards.
		return treeMinutiaColors;
	}

	/** Gets or sets active tool of this view. Tool processes mouse messages and draws its view on the control picture. Set to null for default
	 * selection behavior. */
	public final Tool<M, C, D, MN> getActiveTool() {
		return activeTool;
	}

	public final void setActiveTool(Tool<M, C, D, MN> activeTool) {
		// Plain assignment: toolMouseCaptured is not cleared and no repaint is requested.
		this.activeTool = activeTool;
	}

	protected final boolean isClockWise() {
		return clockWise;
	}

	protected final void setClockWise(boolean clockWise) {
		// When true, every drawn and hit-tested angle is negated before cos and sin are taken.
		this.clockWise = clockWise;
	}

	// =============================================================
	// Public Methods
	// =============================================================

	/** Calculates tree using provided matched minutia pairs. Old tree will be replaced. */
	public final void prepareTree() {
		// Without a finger nothing happens. Otherwise it clears the old tree state, builds the
		// complete graph over the chosen side's minutia indexes of all mated pairs, weighted by
		// squared distance, so 4 pairs give 6 edges, takes its spanning tree, maps it back to pair
		// positions and stores it. Zero or one pair yields an empty tree. Every index in the pairs
		// must lie within the minutia list, or List.get throws.
		if (abstractFinger == null) {
			return;
		}

		treeReady = false;
		vertices.clear();
		stopPulsing();

		List<M> minutiae = getNativeMinutiae();
		NIndexPair[] pairs = matedMinutia;

		List<MinSpanningTree.Edge> edges = new ArrayList<MinSpanningTree.Edge>();

		for (int i = 0; i < pairs.length; i++) {
			int from;
			if (matedMinutiaPairIndex == 0) {
				from = pairs[i].index1;
			} else {
				from = pairs[i].index2;
			}
			for (int j = i + 1; j < pairs.length; j++) {
				int to;
				if (matedMinutiaPairIndex == 0) {
					to = pairs[j].index1;
				} else {
					to = pairs[j].index2;
				}
				// Each unordered pair of mated minutiae gets exactly one edge, with i before j,
				// weighted from this view's own minutia list.
				edges.add(new MinSpanningTree.Edge(from, to, distance(convertToMinutia(minutiae.get(from)), convertToMinutia(minutiae.get(to)))));
			}
		}

		// calculate sorts the edges list in place; prepareTreeArray then turns minutia indexes
		// into matedMinutia positions.
		tree = prepareTreeArray(MinSpanningTree.calculate(edges), pairs);

		treeReady = true;
		// Pulsing restarts only after the new tree is stored and ready, so the first tick already
		// sees the new vertices.
		if (allowPulse) {
			startPulsing();
		}

		repaint();
	}
}
