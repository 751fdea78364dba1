/*
 * A drag tool for adding a feature on a finger view. Mouse-down records a start point, mouse-move
 * tracks the end point and repaints, and mouse-up passes both points to every registered
 * FeatureAddListener. While a drag is in progress, onPaint draws a red dot at the start and, when
 * rotation is supported, a fixed-length line and arrow head pointing toward the cursor. The fields
 * start, end and dragging carry state from one handler to the next, so a move or up only does this
 * work after an accepted mouse-down. Each mouse handler throws IllegalStateException when the
 * event source is not an NFingerViewBase.
 */
package com.pelnenor.biometrics.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

public final class AddFeaturesTool<M, C, D, MN> extends Tool<M, C, D, MN> {

	// ============================================================
	// Private static constants.
	// ============================================================
	
	private static final int ARROW_CAP_SIZE = 8;
	/**
	 * Length in pixels of the direction line, whatever the drag distance; the arrow head is
	 * centred this far along the line, with ARROW_CAP_SIZE setting its half-size.
	 */
	private static final int FEATURE_DRAW_LINE_LENGTH = 25;
	
	// ============================================================
	// Private fields.
	// ============================================================

	private final boolean supportsRotate;
	/**
	 * Screen point where the current drag began.
	 */
	private Point start;
	/**
	 * Latest point of the drag; onPaint takes the arrow direction from it.
	 */
	private Point end;
	/**
	 * True from an accepted mouse-down until mouse-up; it gates move updates and all painting.
	 */
	private boolean dragging;
	
	/**
	 * Listeners are called in registration order.
	 */
	private final List<FeatureAddListener> featureAddListeners;
	
	// ============================================================
	// Constructors.
	// ============================================================
	
	public AddFeaturesTool() {
		featureAddListeners = new ArrayList<FeatureAddListener>();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		// The default constructor turns rotation on, so the arrow is drawn.
		supportsRotate = true;
	}
	
	public AddFeaturesTool(final boolean supportsRotate) {
		featureAddListeners = new ArrayList<FeatureAddListener>();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		// When false, onPaint draws only the start dot with no direction arrow.
		this.supportsRotate = supportsRotate;
	}
	
	// ============================================================
	// Private methods.
	// ============================================================

	private void drawArrowHead(Graphics g, int x1, int y1, int len, double angle) {
		// Draws on a copy of the Graphics so the translate and rotate never reach the caller's
		// Graphics; the copy is disposed in finally.
		Graphics2D g2D = (Graphics2D) g.create();
		AffineTransform at = AffineTransform.getTranslateInstance(x1, y1);
		at.concatenate(AffineTransform.getRotateInstance(angle));
		g2D.transform(at);
		try {
			// In the rotated frame the triangle's tip is at len+8 and its base at len-8, 16 pixels
			// wide; with len 25 the tip is 33 pixels from the start along the drag direction.
			g2D.fillPolygon(new int[] { len + ARROW_CAP_SIZE, len - ARROW_CAP_SIZE, len - ARROW_CAP_SIZE, len + ARROW_CAP_SIZE },
					new int[] { 0, -ARROW_CAP_SIZE, ARROW_CAP_SIZE, 0 }, 4);
		} finally {
			g2D.dispose();
		}
	}

	/**
	 * Occurs when the feature has been added.
	 * @param startPoint The start position of the feature.
	 * @param endPoint The end position of the feature.
	 */
	@SuppressWarnings("unchecked")
	private void onFeatureAddCompleted(NFingerViewBase<M, C, D, MN> source, Point startPoint, Point endPoint) {
		start = startPoint;
		end = endPoint;
		// Each listener gets its own FeatureAddEvent; an exception thrown by one listener
		// propagates and skips the listeners after it.
		for (FeatureAddListener l : featureAddListeners) {
			l.featureAddCompleted(new FeatureAddEvent(source, startPoint, endPoint));
		}
	}
	
	// ============================================================
	// Public methods.
	// ============================================================
	
	/**
	 * Registers the specified {@link FeatureAddListener} object to receive feature add events from
	 * this component.
	 * @param fal New feature add event listener.
	 */
	public void addFeatureAddListener(FeatureAddListener fal) {
		// There is no duplicate check, so a listener added twice is notified twice.
		featureAddListeners.add(fal);
	}

	/**
	 * Removes the specified {@link FeatureAddListener} object, so it will no longer receive
	 * feature add events from this component. This method performs no function, nor does
	 * it throw an exception, if the specified listener was not previously added to this component.
	 * @param fal Feature add listener.
	 */
	public void removeFeatureAddListener(FeatureAddListener fal) {
		// List.remove drops only the first matching entry.
		featureAddListeners.remove(fal);
	}
	
	/**
	 * Returns the tool's own list, so changes made through it change who is notified.
	 */
	public List<FeatureAddListener> getFeatureAddListeners() {
		return featureAddListeners;
	}
	
	// ============================================================
	// Overriden methods from Tool.
	// ============================================================
	
	/*
	 * (non-Javadoc)
	 * @see Tool#onMouseDown(MouseEvent, Point)
	 */
	@Override
	public boolean onMouseDown(MouseEvent e, Point pt) {
		if (e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>) {
			NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>) e.getSource();
			// With no finger loaded the press is declined and no drag starts.
			if (fview.getFinger() == null)
				return false;
			fview.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			start = new Point(pt.x, pt.y);
			// end shares the start instance, so a paint before any move sees zero length.
			end = start;
			dragging = true;
			return true;
		} else {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see Tool#onMouseMove(MouseEvent, Point)
	 */
	@Override
	public void onMouseMove(MouseEvent e, Point pt) {
		if (e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>) {
			NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>) e.getSource();
			fview.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Outside a drag, a move only resets the cursor.
			if (dragging) {
				end = new Point(pt.x, pt.y);
				fview.repaint();
			}
		} else {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see Tool#onMouseUp(MouseEvent, Point)
	 */
	@Override
	public void onMouseUp(MouseEvent e, Point pt) {
		if (e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>) {
			NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>) e.getSource();
			fview.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			if (dragging) {
				end = new Point(pt.x, pt.y);
				onFeatureAddCompleted(fview, start, end);
				// repaint is only queued and dragging is cleared first, so the next onPaint draws
				// nothing and the preview disappears.
				fview.repaint();
				dragging = false;
			}
			fview.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			fview.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
	}
	
	@Override
	public void onPaint(Graphics g) {
		// Nothing is painted outside a drag.
		if (!dragging) return;
		final Color color = Color.RED;
		g.setColor(color);
		((Graphics2D) g).setStroke(new BasicStroke(2.0f));
		if (start != null) {
			((Graphics2D) g).draw(new Ellipse2D.Float(start.x - 2, start.y - 2, 4, 4));
			if (supportsRotate && end != null) {
				// (x, y) is the vector from end back to start. For start (10,10) and end (40,50):
				// x=-30, y=-40, length 50, x1=-15, y1=-20, so the line ends at (25,30), 25 pixels
				// toward the cursor.
				double x = start.x - end.x;
				double y = start.y - end.y;
				double x1, y1;
				double length = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
				// When end equals start, zero offsets avoid a division by zero.
				if (length == 0) {
					x1 = 0.0;
					y1 = 0.0;
				} else {
					x1 = (double) FEATURE_DRAW_LINE_LENGTH * x / length;
					y1 = (double) FEATURE_DRAW_LINE_LENGTH * y / length;
				}
				g.drawLine(start.x, start.y, (int) (start.x - x1), (int) (start.y - y1));
				// atan2(-y, -x) is the angle from start toward end, which matches the line drawn
				// above.
				double angle = Math.atan2(-y, -x);
				drawArrowHead(g, start.x, start.y, FEATURE_DRAW_LINE_LENGTH, angle);
			}
		}
	}
}
