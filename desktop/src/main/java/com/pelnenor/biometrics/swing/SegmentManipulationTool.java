package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFIQQuality;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.NFinger;
import com.pelnenor.biometrics.NFrictionRidge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Tool used for resizing, rotating and moving segments in {@link NFingerView} component.
 */
public class SegmentManipulationTool <M, C, D, MN> extends Tool<M, C, D, MN> {
	/**
	 * Transform types
	 */
	protected static enum TransformTypes {

		/**
		 * None
		 */
		NONE,
		/**
		 * Translate
		 */
		TRANSLATE,
		/**
		 * Rotate
		 */
		ROTATE,
		/**
		 * Scale
		 */
		SCALE
	}

	/**
	 * Calculates angle between two lines. Each line represented by starting and end points.
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 * @return Angle between two lines.
	 */
	private static double calculateAngle(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
		// Difference of the two line directions in radians. It is not normalised, so it lies
		// between -2π and 2π.
		double deltaY = p2.getY() - p1.getY();
		double deltaX = p2.getX() - p1.getX();
		double angle1 = Math.atan2(deltaY, deltaX);

		deltaY = p4.getY() - p3.getY();
		deltaX = p4.getX() - p3.getX();
		double angle2 = Math.atan2(deltaY, deltaX);

		return angle1 - angle2;
	}

	/**
	 * Calculate angle between given line and horizontal line. Returns radians.
	 * @param p1
	 * @param p2
	 * @return Angle between line and horizontal line.
	 */
	private static double calculateLineAngle(Point2D p1, Point2D p2) {
		// Radians in (-π, π]. Since y grows downward on screen, positive angles turn clockwise.
		// Example: (0,0) to (0,10) gives π/2.
		double deltaY = p2.getY() - p1.getY();
		double deltaX = p2.getX() - p1.getX();
		return Math.atan2(deltaY, deltaX);
	}

	/**
	 * Returns the Euclidean distance between the specified points.
	 * @param p1
	 * @param p2
	 * @return The Euclidean distance between points.
	 */
	private static double calculateDistance(Point2D p1, Point2D p2) {
		return distance(p1.getX() - p2.getX(), p1.getY() - p2.getY());
	}

	private static double distance(double x, double y) {
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	/**
	 * Returns points forming a polygon from given path.
	 * @param path polygon path
	 * @return array [m][2] where m is polygon points count
	 */
	private static double[][] getPoints(Path2D path) {
		// Accepts only a single closed polygon of straight lines. Curves, an unclosed path, or a
		// second move-to before the close throw IllegalArgumentException. The method returns at
		// the first close. For a path built from a rectangle, indices 0 to 3 are its corners in
		// build order: top-left, top-right, bottom-right, bottom-left as they were before
		// rotation. Callers rely on that order.
		List<double[]> pointList = new ArrayList<double[]>();
		double[] coords = new double[6];
		int numSubPaths = 0;

		for (PathIterator pi = path.getPathIterator(null); !pi.isDone(); pi.next()) {
			switch (pi.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO: {
					pointList.add(Arrays.copyOf(coords, 2));
					numSubPaths++;
					break;
				}
				case PathIterator.SEG_LINETO: {
					pointList.add(Arrays.copyOf(coords, 2));
					break;
				}
				case PathIterator.SEG_CLOSE: {
					if (numSubPaths > 1) {
						throw new IllegalArgumentException("Path contains multiple subpaths");
					}
					return pointList.toArray(new double[pointList.size()][]);
				}
				default: {
					throw new IllegalArgumentException("Path contains curves");
				}
			}
		}
		throw new IllegalArgumentException("Unclosed path");
	}

	private int featureSize = 25;
	private boolean allowManipulations = true;
	private boolean showQualityToolTip = true;
	private GeneralPath starPath;
	private List<SegmentManipulationTool<M, C, D, MN>.Attributes> items;
	private TransformTypes transform;
	private SegmentManipulationTool<M, C, D, MN>.Attributes selected;
	private Point lastMousePosition;
	private SegmentManipulationTool<M, C, D, MN>.Attributes mouseOver;
	private SegmentManipulationListener listener;
	private NFingerViewBase<?, ?, ?, ?> view;

	/**
	 * Swing tool used for resizing, rotating and moving segments in {@link NFingerView} component.
	 * @param fingerView
	 */
	public SegmentManipulationTool(NFingerViewBase<?, ?, ?, ?> fingerView) {
		super();
		items = new ArrayList<Attributes>();
		transform = TransformTypes.NONE;
		lastMousePosition = new Point();
		view = fingerView;
	}

	/**
	 * Constructs star {@link Polygon}.
	 * @return {@link Polygon} of a star.
	 */
	private Polygon getStarPolygon() {
		Polygon polygon = new Polygon();
		polygon.addPoint(150, 16);
		polygon.addPoint(160, 16);
		polygon.addPoint(187, 102);
		polygon.addPoint(195, 108);
		polygon.addPoint(203, 114);
		polygon.addPoint(293, 113);
		polygon.addPoint(296, 122);
		polygon.addPoint(300, 132);
		polygon.addPoint(226, 184);
		polygon.addPoint(223, 194);
		polygon.addPoint(220, 204);
		polygon.addPoint(249, 289);
		polygon.addPoint(240, 295);
		polygon.addPoint(232, 301);
		polygon.addPoint(160, 247);
		polygon.addPoint(150, 247);
		polygon.addPoint(139, 247);
		polygon.addPoint(67, 301);
		polygon.addPoint(59, 295);
		polygon.addPoint(51, 289);
		polygon.addPoint(80, 204);
		polygon.addPoint(76, 194);
		polygon.addPoint(73, 184);
		polygon.addPoint(0, 132);
		polygon.addPoint(3, 122);
		polygon.addPoint(6, 113);
		polygon.addPoint(96, 114);
		polygon.addPoint(104, 108);
		polygon.addPoint(113, 102);
		polygon.addPoint(139, 16);
		polygon.addPoint(150, 16);
		return polygon;
	}

	/**
	 * Paints quality stars on top of the segments with given quality. Called by {@link #paintItem(Graphics, Attributes)}.
	 * @param g2d A {@link Graphics2D} to paint on.
	 * @param attribute Attribute to print quality for.
	 * @param rect {@link Rectangle} of attribute.
	 * @param angle Rotation angle of attribute.
	 */
	private void paintQualityAndPatternClass(Graphics2D g2d, NFAttributes attribute, Rectangle rect, float angle) {
		if (attribute != null) {
			Rectangle rectLocation = new Rectangle(rect.x, rect.y, rect.width, rect.height - 5);
			NFIQQuality quality = attribute.getNFIQQuality();
			if (quality != NFIQQuality.POOR && quality != NFIQQuality.UNKNOWN) {
				// Lower quality values give more gold stars. Stars past starCount are drawn
				// silver, and POOR or UNKNOWN draw no stars.
				int starCount = 6 - quality.getValue();
				AffineTransform transform = g2d.getTransform();
				// Rotates about the rectangle's top-left corner and moves the origin there, so the
				// stars line up with the segment's top edge. The transform is left on g2d for the
				// caller to restore.
				transform.rotate(angle, rect.x, rect.y);
				transform.translate(rect.x, rect.y);
				Polygon star = getStarPolygon();
				Rectangle bounds = star.getBounds();
				float width = rectLocation.width / 2;
				float height = rectLocation.height;
				// Star height is limited by the rectangle height. Star width is limited to a fifth
				// of half the rectangle width, at most 30 pixels, and that half width is an
				// integer division. Example: a 200 by 305 rectangle gives width 100 and height
				// 300. The width term 20 / 300 ≈ 0.067 wins, so each star is about 20 pixels wide
				// and five of them fill half the width.
				float scale = Math.min(height / bounds.height, Math.min(width / 5, 30) / bounds.width);
				transform.translate(5, height - bounds.height * scale - 5);
				transform.scale(scale, scale);
				g2d.setTransform(transform);

				for (int i = 0; i < 5; i++) {
					boolean isSilver = (i + 1) > starCount;
					if (i > 0) {
						// Shifts by the unscaled star width because the scale is already in the
						// transform.
						star.translate(bounds.width, 0);
					}
					Point2D center = new Point2D.Float(star.getBounds().x + star.getBounds().width / 2.0f,
					star.getBounds().y + star.getBounds().height / 2.0f);
					float radius = bounds.width / 2.0f;
					float[] dist = {0.1f, 0.9f};
					Color[] colors = {isSilver ? Color.white : Color.yellow, isSilver ? new Color(224, 224, 224) : new Color(205, 164, 0)};
					RadialGradientPaint paint = new RadialGradientPaint(center, radius, dist, colors);
					g2d.setPaint(paint);
					g2d.fillPolygon(star);
				}

			}
		}
	}

	/**
	 * Paint given {@link Attributes}. Called by {@link #onPaint(Graphics)} of {@link Tool}.
	 * @param g {@link Graphics} to paint on.
	 * @param item {@link Attributes} to paint.
	 */
	private void paintItem(Graphics g, Attributes item) {
		Graphics2D g2d = ((Graphics2D) g);
		AffineTransform restore = new AffineTransform(g2d.getTransform());
		NFIQQuality quality = item.getTarget().getNFIQQuality();
		Color color = getQualityColor(quality);

		g2d.setStroke(new BasicStroke(3));
		g2d.setColor(color);

		g2d.draw(item.getRectanglePath());
		g2d.fill(item.getResizePath());
		g2d.fill(item.getRotatePath());

		double[][] points = getPoints(item.getRectanglePath());

		// rect top left
		Point2D topLeft = new Point2D.Double(points[0][0], points[0][1]);
		// rect top right
		Point2D topRight = new Point2D.Double(points[1][0], points[1][1]);
		// rect bottom left
		Point2D bottomLeft = new Point2D.Double(points[3][0], points[3][1]);
		
		double angle = calculateLineAngle(topLeft, topRight);

		// Axis-aligned at the rotated top-left corner; paintQualityAndPatternClass applies the
		// angle itself.
		Rectangle rect = new Rectangle((int)topLeft.getX(), (int)topLeft.getY(), (int)item.getCurrentWidth(), (int)item.getCurrentHeight());

		NFPosition parentPosition = NFPosition.UNKNOWN;

		NFrictionRidge parent = item.getTarget().getOwner();
		if (parent != null) {
			parentPosition = parent.getPosition();
		}

		String value = item.getTarget().getPosition().toString();
		NFPosition position = item.getTarget().getPosition();

		// With a position string such as LEFT_INDEX_FINGER, the label becomes INDEX. Thumbs keep
		// their side. Under a RIGHT_INDEX_LEFT_INDEX_FINGERS parent, the side is put back in
		// front, giving LeftINDEX.
		value = value.replace("LEFT", "").replace("RIGHT", "").replace("FINGER", "").replace("_", "");

		if (position == NFPosition.LEFT_THUMB) {
			value = "LEFT THUMB";
		}

		if (position == NFPosition.RIGHT_THUMB) {
			value = "RIGHT THUMB";
		}

		if (parentPosition == NFPosition.RIGHT_INDEX_LEFT_INDEX_FINGERS) {
			value = (position.isLeft() ? "Left" : "Right").concat(value);
		}

		// must be restored before next paintQualityAndPatternClass
		AffineTransform m = g2d.getTransform();
		m.rotate(angle, topLeft.getX(), topLeft.getY());
		// Lifts the label 4 pixels above the top edge in the rotated frame.
		m.translate(0, -4);
		g2d.setFont(new Font(g2d.getFont().getName(), Font.BOLD, 20));
		g2d.setTransform(m);
		g2d.drawString(value, (int)topLeft.getX(), (int)topLeft.getY());

		// must be restored before next paintQualityAndPatternClass
		g2d.setTransform(restore);
		NFinger child = (NFinger) item.getTarget().getChild();
		NBiometricStatus status = NBiometricStatus.NONE;
		if (child != null) {
			status = child.getStatus();
		}

		// Only a child whose status is neither OK nor NONE gets its status drawn, in red,
		// featureSize below the bottom-left corner.
		if (status != NBiometricStatus.OK && status != NBiometricStatus.NONE) {
			AffineTransform at = g2d.getTransform();
			at.rotate(angle, bottomLeft.getX(), bottomLeft.getY());
			// must be restored before next paintQualityAndPatternClass
			g2d.setTransform(at);
			g2d.setColor(Color.RED);
			g2d.drawString(status.toString(), (int)bottomLeft.getX(), (int)bottomLeft.getY() + featureSize);
			g2d.setTransform(restore);
		}

		paintQualityAndPatternClass(g2d, item.getTarget(), rect, (float) angle);
		// Undoes the transform left behind by paintQualityAndPatternClass.
		g2d.setTransform(restore);
	}


	protected final Color getQualityColor(NFIQQuality quality) {
		switch (quality) {
			case FAIR:
				return Color.ORANGE;
			case GOOD:
				return new Color(144, 238, 144);
			case VERY_GOOD:
				return new Color(0, 128, 0);
			case EXCELLENT:
				return new Color(0, 100, 0);
			case UNKNOWN:
				return Color.BLUE;
			// POOR and any value not listed are drawn red.
			default:
				return Color.RED;
		}
	}

	/**
	 * Indicates where the given point is located (moving, resizing, rotating area).
	 * @param location tested point
	 * @return array [2] in which first element indicates hit area and second is found {@link Attributes}, null otherwise.
	 */
	protected final Object[] hitTest(Point location) {
		// Returns null when manipulations are off. Otherwise it returns {TransformTypes,
		// Attributes}, with NONE and null when nothing is under the point.
		Object[] typeAndAttribute = new Object[2];
		TransformTypes type = TransformTypes.NONE;
		Attributes currentItem = null;

		if (allowManipulations) {
			for (Attributes item : items) {
				// Handles are tested before the body because both overlap the rectangle; testing
				// the body first would make them unreachable. The first item in list order that is
				// hit wins.
				if (item.getResizePath().contains(location)) {
					type = TransformTypes.SCALE;
					currentItem = item;
					break;
				} else if (item.getRotatePathHitBox().contains(location)) {
					type = TransformTypes.ROTATE;
					currentItem = item;
					break;
				} else if (item.getRectanglePath().contains(location)) {
					type = TransformTypes.TRANSLATE;
					currentItem = item;
					break;
				}
			}
			typeAndAttribute[1] = currentItem;
			typeAndAttribute[0] = type;
			return typeAndAttribute;
		} else {
			return null;
		}
	}

	/**
	 * Returns suitable cursor for given {@link TransformTypes}.
	 * @param type
	 * @return {@link Cursor} for given {@link TransformTypes}
	 */
	protected final Cursor getCursor(TransformTypes type) {
		if (type == null) {
			return new Cursor(Cursor.DEFAULT_CURSOR);
		}

		switch (type) {
			case NONE:
				return new Cursor(Cursor.DEFAULT_CURSOR);
			case ROTATE:
				// Rotating shares the move cursor.
				return new Cursor(Cursor.MOVE_CURSOR);
			case TRANSLATE:
				return new Cursor(Cursor.MOVE_CURSOR);
			case SCALE:
				return new Cursor(Cursor.NW_RESIZE_CURSOR);
			default:
				return new Cursor(Cursor.DEFAULT_CURSOR);
		}
	}

	/**
	 * Adds given {@link SegmentManipulationListener}.
	 * @param listener {@link SegmentManipulationListener} to add.
	 */
	public final void addSegmentManipulationListner(SegmentManipulationListener listener) {
		// Only one listener is kept; a second call replaces the first.
		this.listener = listener;
	}

	/**
	 * Returns {@link SegmentManipulationListener}.
	 * @return {@link SegmentManipulationListener}
	 */
	public final SegmentManipulationListener getSgementManipulationEventListner() {
		return listener;
	}

	/**
	 * Gets size of the resize and rotate handles.
	 * @return Feature size.
	 */
	public final int getFeatureSize() {
		return featureSize;
	}

	/**
	 * Sets size of the resize and rotate handles.
	 * @param featureSize Feature size to set.
	 */
	public final void setFeatureSize(int featureSize) {
		// The new size shows only once the handle paths are rebuilt, on the next paint or
		// manipulation.
		this.featureSize = featureSize;
	}

	/**
	 * Gets value indicating whether to allow resize, rotate and move manipulations with {@link Attributes}.
	 * @return <code>true</code> if resize, rotate and move manipulations with {@link Attributes} are allowed, <code>false</code> otherwise.
	 */
	public final boolean isAllowManipulations() {
		return allowManipulations;
	}

	/**
	 * Sets value indicating whether to allow resize, rotate and move manipulations with {@link Attributes}.
	 * @param allowManipulations A value to set.
	 */
	public final void setAllowManipulations(boolean allowManipulations) {
		this.allowManipulations = allowManipulations;
	}

	/**
	 * Gets value indicating whether to show quality as tool tip of {@link Attributes}.
	 * @return Value indicating whether to show quality as tool tip of {@link Attributes}.
	 */
	public final boolean isShowQualityToolTip() {
		return showQualityToolTip;
	}

	/**
	 * Sets value indicating whether to show quality as tool tip of {@link Attributes}.
	 * @param showQualityToolTip value indicating whether to show quality as tool tip of {@link Attributes}.
	 */
	public final void setShowQualityToolTip(boolean showQualityToolTip) {
		this.showQualityToolTip = showQualityToolTip;
	}

	/**
	 * Prepare tooltip text for given {@link NFIQQuality}.
	 * @param view {@link NFingerView} to set tooltip text for.
	 * @param quality {@link NFIQQuality}.
	 */
	private void prepareToolTip(NFingerView view, NFIQQuality quality) {
		StringBuilder toolTip = new StringBuilder("<html>Nfiq quality:<br>");
		toolTip.append(quality);
		toolTip.append("</html>");

		view.setToolTipText(toolTip.toString());
	}

	@Override
	public final boolean onMouseDown(MouseEvent e, Point pt) {
		if (view == null) {
			return false;
		}
		if (allowManipulations && items.size() > 0) {
			// Stored before the hit test so the first drag step is measured from the press point.
			lastMousePosition = pt;

			Object[] results = hitTest(pt);
			if (results != null) {
				selected = (Attributes) results[1];
				transform = (TransformTypes) results[0];

				if (selected != null) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onMouseMove(MouseEvent e, Point pt) {
		// The event source replaces the stored view, so the tool follows whichever NFingerViewBase
		// sends moves. Any other source throws.
		if (e.getSource() instanceof NFingerViewBase) {
			NFingerViewBase<?, ?, ?, ?> tempView = (NFingerViewBase<?, ?, ?, ?>) e.getSource();
			view = tempView;
		} else {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}

		if (view == null) {
			return;
		}
		view.repaint();
		Object[] results;
		if (selected == null && allowManipulations) {
			results = hitTest(pt);
			if (results != null) {
				Attributes hit = (Attributes) results[1];
				TransformTypes type = (TransformTypes) results[0];
				view.setCursor(this.getCursor(type));

				if (showQualityToolTip) {
					if (hit != null && mouseOver != hit) {
						NFIQQuality quality = hit.getTarget().getNFIQQuality();
						if (quality != NFIQQuality.UNKNOWN) {
						}
					}
				} else {
					if (hit == null) {
						view.setToolTipText("");
					}
				}
				mouseOver = hit;
			}
		} else if (selected != null) {
			// Translation uses the step since the last event, while rotation and scaling work from
			// the absolute pointer position. lastMousePosition is advanced in every case.
			double diffX = pt.getX() - lastMousePosition.getX();
			double diffY = pt.getY() - lastMousePosition.getY();
			lastMousePosition = pt;

			switch (transform) {
				case ROTATE: {
					selected.rotate(pt);
					break;
				}
				case TRANSLATE: {
					selected.translate((float)diffX, (float)diffY);
					break;
				}
				case SCALE: {
					selected.scale(pt);
					break;
				}
				default:
					break;
			}
			mouseOver = null;
		}
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
	}

	@Override
	public final void onMouseUp(MouseEvent e, Point pt) {
		if (selected == null || view == null) {
			return;
		}
		// Writes the result into the target and rebuilds all paths from it, so the drawn rectangle
		// snaps to the integer bounds the target kept.
		selected.onManipulateEnd();

		if (getSgementManipulationEventListner() != null) {
			getSgementManipulationEventListner().segmentManipulationEnded(new SegmentManipulationEvent(this));
		}

		selected = null;
	}

	@Override
	public final void onPaint(Graphics g) {
		if (view == null) {
			items.clear();
			return;
		}

		if (starPath == null) {
			starPath = new GeneralPath(this.getStarPolygon());
		}
		view.toolMouseCaptured = true;
		NFinger finger = (NFinger) view.getFinger();
		if (finger != null) {
			NFAttributes[] attributes = finger.getObjects().toArray();
			if (attributes != null) {
				if (!items.isEmpty()) {
					// Items are rebuilt from the finger's attributes on every paint, so an
					// Attributes object lasts only until the next repaint. Edits survive only
					// because every manipulation step writes them back into the target through
					// onTargetUpdate.
					items.clear();
				}
				if (items.size() == 0 && attributes.length > 0) {
					for (NFAttributes attribute : attributes) {
						// A segment with zero width or height gets no handles and can never be
						// hit.
						if (attribute.getBoundingRect().getWidth() != 0 && attribute.getBoundingRect().getHeight() != 0) {
							items.add(new Attributes(this, attribute));
						}
					}
				}

				for (Attributes item : items) {
					paintItem(g, item);
					view.repaint();
				}
			}
		} else {
			items.clear();
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.dispose();
	}

	/**
	 * Wrapper class of {@link NFAttributes} wrapping required data for manipulating with segment.
	 */
	private final class Attributes {

		private SegmentManipulationTool<M, C, D, MN> owner;
		private NFAttributes target;
		private GeneralPath rectPath;
		private GeneralPath resizePath;
		private GeneralPath rotatePath;
		private GeneralPath rotatePathHitBox;
		private float rotateAngle;
		private Point2D currentCenter;
		private float currentWidth;
		private float currentHeight;

		/**
		 * Constructor.
		 * @param attributes target {@link NFAttributes}
		 */
		public Attributes(SegmentManipulationTool<M, C, D, MN> owner, NFAttributes attributes) {
			this.owner = owner;
			target = attributes;
			prepareForManipulation();
		}

		/**
		 * Updates {@link #resizePath} coordinates.
		 */
		private void updateResizePath() {
			double[][] points = getPoints(getRectanglePath());
			Point2D topLeft = new Point2D.Double(points[0][0], points[0][1]);
			Point2D topRight = new Point2D.Double(points[1][0], points[1][1]);
			Point2D bottomRight = new Point2D.Double(points[2][0], points[2][1]);
			int featureSize = owner.getFeatureSize();

			float angle = (float) calculateLineAngle(topLeft, topRight);

			// Right-angled triangle in the bottom-right corner, with legs of featureSize pointing
			// left and up, then turned with the rectangle about that corner. Example with the
			// default size 25 and corner (300, 200): (300, 200), (275, 200), (300, 175).
			int[] x = new int[]{(int) bottomRight.getX(), (int) bottomRight.getX() - featureSize, (int) bottomRight.getX()};
			int[] y = new int[]{(int) bottomRight.getY(), (int) bottomRight.getY(), (int) bottomRight.getY() - featureSize};

			Polygon resizePathPolygon = new Polygon(x, y, x.length);
			GeneralPath resizePath = new GeneralPath(resizePathPolygon);

			AffineTransform m = new AffineTransform();
			m.rotate(angle, bottomRight.getX(), bottomRight.getY());

			resizePath.transform(m);

			setResizePath(resizePath);
		}

		/**
		 * Updates {@link #rotatePath} coordinates.
		 */
		private void updateRotatePath() {
			double[][] points = getPoints(getRectanglePath());
			Point2D topLeft = new Point2D.Double(points[0][0], points[0][1]);
			Point2D topRight = new Point2D.Double(points[1][0], points[1][1]);
			int featureSize = owner.featureSize;

		    float angle = (float) calculateLineAngle(topLeft, topRight);

			AffineTransform m = new AffineTransform();
			m.rotate(angle, topRight.getX(), topRight.getY());

			GeneralPath rotatePath = new GeneralPath();

			// Quarter arc of radius featureSize / 2 centred on the top-right corner, running from
			// 3 o'clock to 12 o'clock on screen. The arrowheads mark its two ends. featureSize / 2
			// is integer division, giving 12 for the default 25.
			Arc2D arc = new Arc2D.Double(topRight.getX() - featureSize / 2, topRight.getY() - featureSize / 2, featureSize, featureSize, 0, 90, Arc2D.OPEN);
			rotatePath.append(arc, false);

			int[] arrowTopX = {(int) topRight.getX() - featureSize / 2, (int) topRight.getX(), (int) topRight.getX()};
			int[] arrowTopY = {(int) topRight.getY() - featureSize / 2, (int) (topRight.getY() - featureSize * 0.75), (int) (topRight.getY() - featureSize * 0.25)};

			Polygon arrowHeadTop = new Polygon(arrowTopX, arrowTopY, arrowTopX.length);
			rotatePath.append(arrowHeadTop, false);

			int[] arrowBottomX = {(int) topRight.getX() + featureSize / 2, (int) (topRight.getX() + featureSize * 0.75), (int) (topRight.getX() + featureSize * 0.25)};
			int[] arrowBottomY = {(int) topRight.getY() + featureSize / 2, (int) topRight.getY(), (int) topRight.getY()};

			Polygon arrowHeadBottom = new Polygon(arrowBottomX, arrowBottomY, arrowBottomX.length);
			rotatePath.append(arrowHeadBottom, false);

			// The hit box is the axis-aligned bounds of the unrotated handle, turned along with
			// it. The handle can therefore be grabbed anywhere in that square, not only on the
			// thin arc.
			Rectangle2D rectHitBox = rotatePath.getBounds2D();
			GeneralPath hitBox = new GeneralPath(rectHitBox);
			hitBox.transform(m);
			rotatePath.transform(m);

			setRotatePathHitBox(hitBox);
			setRotatePath(rotatePath);
		}

		/**
		 * Updates manipulations.
		 */
		private void prepareForManipulation() {
			Rectangle rect = target.getBoundingRect();
			float angle = target.getRotation();
			AffineTransform m = new AffineTransform();

			// NFAttributes rotation is in degrees, and 90 means an unrotated rectangle. The path
			// is turned by 90 minus that value about the rectangle centre. Example: rotation 60
			// turns the path 30 degrees, which is clockwise on screen because y grows downward.
			m.rotate(Math.toRadians(90 - angle), rect.getCenterX(), rect.getCenterY());

			GeneralPath rectPath = new GeneralPath(rect);
			rectPath.transform(m);

			setCurrentCenter(new Point2D.Double(rect.getCenterX(), rect.getCenterY()));
			setCurrentWidth((float) rect.getWidth());
			setCurrentHeight((float) rect.getHeight());

			setRectanglePath(rectPath);
			updateResizePath();
			updateRotatePath();
		}

		/**
		 * Post manipulation script.
		 */
		public void onManipulateEnd() {
			onTargetUpdate();
			prepareForManipulation();
		}

		/**
		 * Updates rotation and bounding rectangle of target.
		 */
		public void onTargetUpdate() {
			// getResult must run before getRotateAngle, because getResult stores the angle it
			// reads from the path. Swapping these two lines would write the angle left by the
			// previous update.
			getTarget().setBoundingRect(getResult());
			getTarget().setRotation((float) Math.toDegrees(getRotateAngle()));
		}

		/**
		 * Translate using given translation parameters.
		 * @param x Translation in x
		 * @param y Translation in y
		 */
		public void translate(float x, float y) {
			AffineTransform m = new AffineTransform();
			m.translate(x, y);

			setCurrentCenter(new Point2D.Double(getCurrentCenter().getX() + x, getCurrentCenter().getY() + y));

			// All paths and the centre move by the same offset, so the handles need no rebuild
			// here.
			getRectanglePath().transform(m);
			getResizePath().transform(m);
			getRotatePath().transform(m);
			getRotatePathHitBox().transform(m);

			onTargetUpdate();
		}

		/**
		 * Scale the rectangle based on given mouse position.
		 * @param pt Current mouse position
		 */
		public void scale(Point2D pt) {
			double[][] points = getPoints(getRectanglePath());
			Point2D topLeft = new Point2D.Double(points[0][0], points[0][1]);
			Point2D topRight = new Point2D.Double(points[1][0], points[1][1]);
			Point2D bottomRight = new Point2D.Double(points[2][0], points[2][1]);
			Point2D bottomLeft = new Point2D.Double(points[3][0], points[3][1]);

			double angle = calculateLineAngle(topLeft, topRight);
			double angleInDegrees = Math.toDegrees(angle);

			if (angleInDegrees < 0) {
				angleInDegrees = 360 + angleInDegrees;
			}

			Point2D horizontalPt = bottomLeft;
			Point2D verticalPt = topRight;
			boolean exchangeWidthHeight = false;

			// Reference corners are chosen by the direction the top edge points on screen. Between
			// 45 and 135 or between 225 and 315 degrees, the rectangle's width runs along screen
			// y. In those ranges the ratios are taken the other way round, and width and height
			// are swapped back afterwards. Angles of exactly 45, 135, 225 or 315 match no branch
			// and keep the defaults.
			if ((angleInDegrees > 315 && angleInDegrees < 360) || (angleInDegrees >= 0 && angleInDegrees < 45)) {
				// right
				horizontalPt = bottomLeft;
				verticalPt = topRight;
			} else if (angleInDegrees > 45 && angleInDegrees < 135) {
				// bottom
				horizontalPt = topRight;
				verticalPt = bottomLeft;
				exchangeWidthHeight = true;
			} else if (angleInDegrees > 135 && angleInDegrees < 225) {
				// left
				horizontalPt = bottomLeft;
				verticalPt = topRight;
			} else if (angleInDegrees > 225 && angleInDegrees < 315) {
				// top
				horizontalPt = topRight;
				verticalPt = bottomLeft;
				exchangeWidthHeight = true;
			}

			// Each ratio compares the pointer's distance from the opposite corner with the current
			// distance, per screen axis. Example, unrotated: bottom-left x 100, bottom-right x 300
			// and pointer x 350 give 250 / 200 = 1.25. Width 200 becomes 250, so the right edge
			// follows the pointer.
			double scaleX = Math.abs((horizontalPt.getX() - pt.getX()) / (horizontalPt.getX() - bottomRight.getX()));
			double scaleY = Math.abs((verticalPt.getY() - pt.getY()) / (verticalPt.getY() - bottomRight.getY()));

			double width = calculateDistance(horizontalPt, bottomRight) * scaleX;
			double height = calculateDistance(verticalPt, bottomRight) * scaleY;

			// Neither side may shrink below 80 pixels.
			width = Math.max(width, 80);
			height = Math.max(height, 80);

			double newWidth = width;
			double newHeight = height;

			if (exchangeWidthHeight) {
				newWidth = height;
				newHeight = width;
			}

			setCurrentWidth((float) newWidth);
			setCurrentHeight((float) newHeight);

			AffineTransform m = new AffineTransform();
			m.rotate(angle, topLeft.getX(), topLeft.getY());

			// The rectangle is rebuilt from its top-left corner, so that corner stays put while
			// the opposite one moves.
			Rectangle2D scaledRect = new Rectangle2D.Double(topLeft.getX(), topLeft.getY(), newWidth, newHeight);
			GeneralPath scaledRectPath = new GeneralPath(scaledRect);
			scaledRectPath.transform(m);
			setCurrentCenter(m.transform(new Point2D.Double(scaledRect.getCenterX(), scaledRect.getCenterY()), null));

			setRectanglePath(scaledRectPath);
			updateResizePath();
			updateRotatePath();
			onTargetUpdate();
		}

		/**
		 * Rotate the rectangle based on given mouse position.
		 * @param pt Current mouse position.
		 */
		public void rotate(Point2D pt) {
			double[][] points = getPoints(getRectanglePath());
			Point2D topRight = new Point2D.Double(points[1][0], points[1][1]);
			Point2D center = getCurrentCenter();

			// This is the rotation that carries the centre-to-top-right direction onto the
			// centre-to-pointer direction, so the top-right corner follows the pointer around the
			// centre. Example: centre (0,0), top-right (10,0) and pointer (0,10) give -3π/2. That
			// is the same turn as π/2, which maps (10,0) to (0,10).
			double angle = calculateAngle(pt, getCurrentCenter(), topRight, getCurrentCenter());

			AffineTransform m = new AffineTransform();
			m.rotate(angle, center.getX(), center.getY());

			getRectanglePath().transform(m);
			updateResizePath();
			updateRotatePath();
			onTargetUpdate();
		}

		/**
		 * Returns result (translation, rotation, resize applied) {@link Rectangle} for {@link NFAttributes} of this {@link Attributes}.
		 * @return result {@link Rectangle}.
		 */
		public Rectangle getResult() {
			double[][] points = getPoints(getRectanglePath());

			Point2D topLeft = new Point2D.Double(points[0][0], points[0][1]);
			Point2D topRight = new Point2D.Double(points[1][0], points[1][1]);
			Point2D center = getCurrentCenter();

			float angle = (float) calculateLineAngle(topLeft, topRight);

			AffineTransform m = new AffineTransform();
			// Turns a copy of the path upright about the stored centre, so its first corner gives
			// the unrotated top-left. The clone leaves the displayed path rotated.
			m.rotate(-angle, center.getX(), center.getY());

			GeneralPath gp = (GeneralPath) getRectanglePath().clone();
			gp.transform(m);

			// This reverses the conversion in prepareForManipulation: a path angle of 30 degrees
			// stores rotation 60. The path angle comes from atan2 in (-180, 180], so the stored
			// value matches the original only modulo 360. Example: rotation -100 gives a path
			// angle of 190, which reads back as -170 and is stored as 260.
			setRotateAngle((float) Math.toRadians(90 - Math.toDegrees(angle)));

			points = getPoints(gp);
			topLeft = new Point2D.Double(points[0][0], points[0][1]);
			topRight = new Point2D.Double(points[1][0], points[1][1]);

			// The size comes from the tracked width and height, not from the path, truncated to
			// whole pixels.
			int width = (int) getCurrentWidth();
			int height = (int) getCurrentHeight();

			return new Rectangle((int) topLeft.getX(), (int) topLeft.getY(), width, height);
		}

		public SegmentManipulationTool<M, C, D, MN> getOwner() {
			return owner;
		}

		public void setOwner(SegmentManipulationTool<M, C, D, MN> owner) {
			this.owner = owner;
		}

		public NFAttributes getTarget() {
			return target;
		}

		public void setTarget(NFAttributes target) {
			this.target = target;
		}

		public GeneralPath getRectanglePath() {
			return rectPath;
		}

		public void setRectanglePath(GeneralPath rectPath) {
			this.rectPath = rectPath;
		}

		public GeneralPath getResizePath() {
			return resizePath;
		}

		public void setResizePath(GeneralPath resizePath) {
			this.resizePath = resizePath;
		}

		public GeneralPath getRotatePath() {
			return rotatePath;
		}

		public void setRotatePath(GeneralPath rotatePath) {
			this.rotatePath = rotatePath;
		}

		public GeneralPath getRotatePathHitBox() {
			return rotatePathHitBox;
		}

		public void setRotatePathHitBox(GeneralPath rotatePathHitBox) {
			this.rotatePathHitBox = rotatePathHitBox;
		}

		public void setRotateAngle(float angle) {
			this.rotateAngle = angle;
		}

		public float getRotateAngle() {
			return rotateAngle;
		}

		public Point2D getCurrentCenter() {
			return currentCenter;
		}

		public void setCurrentCenter(Point2D currentCenter) {
			this.currentCenter = currentCenter;
		}

		public float getCurrentWidth() {
			return currentWidth;
		}

		public void setCurrentWidth(float currentWidth) {
			this.currentWidth = currentWidth;
		}

		public float getCurrentHeight() {
			return currentHeight;
		}

		public void setCurrentHeight(float currentHeight) {
			this.currentHeight = currentHeight;
		}
	}
}
