/*
 * Base Swing component that draws content measured in view units (viewWidth by viewHeight), scaled
 * and centred inside its own bounds. Subclasses report the content size through dataChanged and
 * call prepareGraphics while painting to get a Graphics2D that is already centred and scaled.
 * getPreferredSize returns the scaled size, so an enclosing scroll pane fits itself to it. The
 * scale comes from the mouse wheel in steps of 0.1, or in autofit mode from the size of the
 * nearest enclosing JViewport, recomputed on each size query and paint.
 */
package com.pelnenor.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JViewport;

public class NView extends JComponent implements MouseWheelListener, MouseMotionListener, MouseListener {

	private static final long serialVersionUID = 1L;
	public static final String AUTOFIT_CHANGED_PROPERTY = "autofit";
	public static final String SCALE_CHANGED_PROPERTY = "scale";

	private boolean autofit;
	private double scale = 1;
	private final AffineTransform centerTransform;
	protected int viewWidth = 1;
	protected int viewHeight = 1;
	/**
	 * When true, prepareGraphics swaps viewWidth and viewHeight when it works out the centring
	 * offset.
	 */
	protected boolean oddQuadrantRotate;
	/** Display texts of the view by key; subclasses fill it. */
	private final HashMap<String, String> strings = new HashMap<String, String>();

	/** Creates a new instance of NView */
	public NView() {
		super();
		centerTransform = new AffineTransform();
		setLayout(new BorderLayout());
		setOpaque(false);
		addMouseWheelListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public boolean isAutofit() {
		return autofit;
	}

	public void setAutofit(final boolean autofit) {
		final boolean oldAutofit = isAutofit();
		this.autofit = autofit;
		// The event fires only when the value really changes, because firePropertyChange skips
		// equal old and new values.
		firePropertyChange(NView.AUTOFIT_CHANGED_PROPERTY, oldAutofit, autofit);
		if (autofit != oldAutofit) {
			// Autofit removes the wheel listener so manual zoom cannot override the computed
			// scale, and turning autofit off adds it back; the registration check keeps a second
			// copy from being added, which would zoom twice per notch.
			if (this.autofit && isMouseWheelListenerRegistered(this))
				removeMouseWheelListener(this);
			else if (!this.autofit && !isMouseWheelListenerRegistered(this)) {
				addMouseWheelListener(this);
			}
			dataChanged();
		}
	}

	public double getScale() {
		return scale;
	}

	public void setScale(final double scale) {
		final double oldScale = getScale();
		this.scale = scale;
		firePropertyChange(NView.SCALE_CHANGED_PROPERTY, oldScale, scale);
		// Double.compare counts NaN as equal to itself, so only a real change triggers relayout
		// and repaint.
		if (Double.compare(scale, oldScale) != 0) {
			dataChanged();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (isAutofit()) {
			// setScale revalidates only when the fitted scale differs, so repeated layout passes
			// settle.
			setScale(getOptimalScale());
		}
		final double s = scale;
		// With scale 1.5 and a 200 by 100 view this gives 300 by 150; the cast truncates
		// fractions.
		final int w = (int) (s * viewWidth);
		final int h = (int) (s * viewHeight);
		return new Dimension(w, h);
	}

	private double getOptimalScale() {
		final Component viewport = getViewportComponent(this);

		final int panelWidth = viewport == null ? 1 : viewport.getWidth();
		final int panelHeight = viewport == null ? 1 : viewport.getHeight();
		final double optimalScale;

		// Content that already touches one panel edge keeps scale 1; otherwise the smaller ratio
		// wins, so a 200 by 100 view in a 400 by 300 panel gets min(2, 3) = 2, and an 800 by 600
		// view gets 0.5. With no viewport both panel sides count as 1.
		if (viewWidth <= panelWidth && viewHeight <= panelHeight) {
			if (viewWidth >= panelWidth || viewHeight >= panelHeight) {
				optimalScale = 1;
			} else {
				final double xScale = (double) panelWidth / (double) viewWidth;
				final double yScale = (double) panelHeight / (double) viewHeight;
				optimalScale = Math.min(xScale, yScale);
			}
		} else {
			final double xScale = (double) panelWidth / (double) viewWidth;
			final double yScale = (double) panelHeight / (double) viewHeight;
			optimalScale = Math.min(xScale, yScale);
		}
		return optimalScale;
	}

	/**
	 * Walks up the parent chain recursively and returns the nearest JViewport ancestor, or null at
	 * the top.
	 */
	private Component getViewportComponent(final Component component) {
		final Component parent = component.getParent();
		if (parent == null) {
			return null;
		}
		if (parent instanceof JViewport) {
			return parent;
		}
		return getViewportComponent(parent);
	}

	private boolean isMouseWheelListenerRegistered(final MouseWheelListener theListener) {
		for (final MouseWheelListener listener : getMouseWheelListeners()) {
			if (listener == theListener) {
				return true;
			}
		}
		return false;
	}

	protected void dataChanged(final int width, final int height, final boolean oddQuadrantRotate) {
		this.oddQuadrantRotate = oddQuadrantRotate;
		dataChanged(width, height);
	}

	protected void dataChanged(final int width, final int height) {
		viewWidth = width;
		viewHeight = height;

		revalidate();
		repaint();
	}

	protected void dataChanged() {
		revalidate();
		repaint();
	}

	protected void prepareGraphics(final Graphics g, final AffineTransform transform) {
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (isAutofit()) {
			setScale(getOptimalScale());
		}
		final double x;
		final double y;
		final double s = scale;
		// The offset centres the scaled content: a 500-pixel-wide component, scale 2 and viewWidth
		// 200 give x = 50.
		if (oddQuadrantRotate) {
			x = (getWidth() - s * viewHeight) / 2;
			y = (getHeight() - s * viewWidth) / 2;
		} else {
			x = (getWidth() - s * viewWidth) / 2;
			y = (getHeight() - s * viewHeight) / 2;
		}

		// Translating before scaling keeps the offset in device pixels, and the caller's transform
		// is applied last, in view units.
		centerTransform.setToTranslation(x, y);
		centerTransform.scale(scale, scale);
		g2d.transform(centerTransform);
		g2d.transform(transform);
	}

	protected AffineTransform getCenterTransform() {
		// A copy is handed out because the same instance is reset on every paint.
		return (AffineTransform) centerTransform.clone();
	}

	protected HashMap<String, String> getStringsHashMap() {
		return strings;
	}

	protected String getString(String key) {
		return strings.get(key);
	}

	protected String getString(String key, Object... args) {
		// The stored text is used as a format pattern filled from args.
		return String.format(strings.get(key), args);
	}

	/** Releases what the view holds; subclasses extend it. */
	public void dispose() {
	}

	protected boolean isOddQuadrantRotate() {
		return oddQuadrantRotate;
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		// A negative rotation zooms in by 0.1; zooming out stops once the scale is at or below
		// 0.1.
		if (e.getWheelRotation() < 0) {
			setScale(getScale() + 0.1);
		} else {
			if (getScale() > 0.1)
				setScale(getScale() - 0.1);
		}
	}

	@Override
	public void mouseDragged(final MouseEvent e) {

	}

	@Override
	public void mouseMoved(final MouseEvent e) {

	}

	@Override
	public void mouseClicked(final MouseEvent e) {

	}

	@Override
	public void mouseEntered(final MouseEvent e) {

	}

	@Override
	public void mouseExited(final MouseEvent e) {

	}

	@Override
	public void mousePressed(final MouseEvent e) {

	}

	@Override
	public void mouseReleased(final MouseEvent e) {

	}
}
