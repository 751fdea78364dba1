/*
 * A Swing view that shows the current iris's image and, over it, outlines the outer and inner
 * boundary of every attribute object in that iris. setIris moves listeners from the old iris to
 * the new one: a property listener for the image, a collection listener on the iris objects, and a
 * repaint listener on each attribute's two boundary point collections. monitoredAttributes records
 * which attributes carry that repaint listener, so they can be detached later. Image changes go
 * through updateImage into the NViewImage and dataChanged. paint applies the image transform, and
 * paintComponent then draws the image and the outlines.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NIris;
import com.pelnenor.images.NImage;
import com.pelnenor.swing.NView;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class NIrisView extends NView {
	private static final long serialVersionUID = 1L;

	public static final String IRIS_CHANGED_PROPERTY = "iris";

	public static final String SEGMENTATION_DETAILS_CHANGED_PROPERTY = "segmentationDetails";

	public static final String OUTER_BOUNDARY_COLOR_CHANGED_PROPERTY = "outerBoundaryColor";

	public static final String OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY = "outerBoundaryWidth";

	public static final String INNER_BOUNDARY_COLOR_CHANGED_PROPERTY = "innerBoundaryColor";

	public static final String INNER_BOUNDARY_WIDTH_CHANGED_PROPERTY = "innerBoundaryWidth";

	/**
	 * Holds the displayed image and the transform that paint applies; subclasses reach it through
	 * getNViewImage.
	 */
	private final NViewImage image;

	private boolean automaticRotateFlipImage = true;

	/**
	 * Attributes whose boundary point collections currently carry the repaint listener;
	 * attributesReset detaches every entry listed here.
	 */
	private final List<NEAttributes> monitoredAttributes = new ArrayList<NEAttributes>();

	private Color outerBoundaryColor = Color.YELLOW;

	private Color innerBoundaryColor = Color.RED;

	private int outerBoundaryWidth = 2;

	private int innerBoundaryWidth = 2;

	/**
	 * Reloads the image only for the "Image" property; every other iris property change is ignored
	 * here.
	 */
	private final PropertyChangeListener irisPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Image".equals(evt.getPropertyName())) {
				updateImage();
			}
		}
	};

	/**
	 * Keeps boundary subscriptions in step with the iris objects collection: added items are
	 * subscribed, removed ones unsubscribed, and a reset detaches all tracked items. Repaint runs
	 * whatever the action is.
	 */
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			if (event.getAction() == NCollectionChangedAction.ADD) {
				attributesAdded(event.getNewItems().toArray(new NEAttributes[event.getNewItems().size()]));
			} else if (event.getAction() == NCollectionChangedAction.REMOVE) {
				attributesRemoved(event.getOldItems().toArray(new NEAttributes[event.getOldItems().size()]));
			} else if (event.getAction() == NCollectionChangedAction.RESET) {
				attributesReset();
			}
			repaint();
		}
	};

	/**
	 * Any change to a boundary point list only needs a repaint, because paintComponent reads the
	 * points afresh each time.
	 */
	private final NCollectionChangeListener irisBoundaryPointsColectionChange = new NCollectionChangeListener() {
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			repaint();
		}
	};

	protected NIris iris;

	public NIrisView() {
		super();
		image = new NViewImage();
		setDoubleBuffered(true);
		// No iris is set yet, so this publishes the initial view data before any image exists.
		dataChanged();
	}

	/**
	 * There is no duplicate check, so the same item passed twice is listed twice.
	 */
	private void attributesAdded(NEAttributes[] attributes) {
		for (NEAttributes item : attributes) {
			monitoredAttributes.add(item);
			item.getInnerBoundaryPoints().addCollectionChangeListener(irisBoundaryPointsColectionChange);
			item.getOuterBoundaryPoints().addCollectionChangeListener(irisBoundaryPointsColectionChange);
		}
	}

	private void attributesRemoved(NEAttributes[] attributes) {
		for (NEAttributes item : attributes) {
			monitoredAttributes.remove(item);
			item.getInnerBoundaryPoints().removeCollectionChangeListener(irisBoundaryPointsColectionChange);
			item.getOuterBoundaryPoints().removeCollectionChangeListener(irisBoundaryPointsColectionChange);
		}
	}

	private void attributesReset() {
		// attributesRemoved removes entries from monitoredAttributes as it goes, so the list is
		// first copied to an array rather than iterated directly.
		attributesRemoved(monitoredAttributes.toArray(new NEAttributes[monitoredAttributes.size()]));
	}

	private void subscribeToIrisEvents() {
		if (iris != null) {
			iris.addPropertyChangeListener(irisPropertyChange);
			iris.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			// The collection listener reports only later changes, so objects already in the iris
			// are subscribed here by hand.
			attributesAdded(iris.getObjects().toArray());
		}
	}

	private void unsubscribeFromIrisEvents() {
		// This must run while this.iris still refers to the old iris, so that the listeners come
		// off that iris and not the new one.
		if (iris != null) {
			iris.removePropertyChangeListener(irisPropertyChange);
			iris.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			attributesReset();
		}
	}

	void updateImage() {
		// With no iris, or an iris without an image, the view is cleared and given a 1x1 data
		// size.
		NImage nimage = iris == null ? null : iris.getImage();
		if (nimage == null) {
			image.setImage((Image) null, false);
			dataChanged(1, 1);
		} else {
			// The second argument is true only when the scale is not exactly 1; for example a
			// scale of 0.5 gives true and 1.0 gives false.
			image.setImage(nimage, Double.compare(getScale(), 1) != 0);
			if (nimage != null) {
				// The NImage taken from the iris is disposed as soon as it has been handed to the
				// view image.
				nimage.dispose();
			}
			dataChanged(image.getWidth(), image.getHeight(), image.isOddQuadrantRotate());
		}
	}

	protected NViewImage getNViewImage() {
		return image;
	}

	public NIris getIris() {
		return iris;
	}

	public void setIris(NIris iris) {
		// Compares references, so passing the current instance again does nothing. The order is
		// unsubscribe the old iris, assign, subscribe the new one, notify, then reload the image.
		if (this.iris != iris) {
			NIris oldIris = getIris();
			unsubscribeFromIrisEvents();
			this.iris = iris;
			subscribeToIrisEvents();

			firePropertyChange(IRIS_CHANGED_PROPERTY, oldIris, iris);
			updateImage();
		}
	}

	public boolean isAutomaticRotateFlipImage() {
		return automaticRotateFlipImage;
	}

	public void setAutomaticRotateFlipImage(boolean automaticRotateFlipImage) {
		if (this.automaticRotateFlipImage != automaticRotateFlipImage) {
			this.automaticRotateFlipImage = automaticRotateFlipImage;
			// Only forwards the flag to the view image; no reload or repaint is triggered here.
			image.setRotateFlipImage(automaticRotateFlipImage);
		}
	}

	public Color getOuterBoundaryColor() {
		return outerBoundaryColor;
	}

	public void setOuterBoundaryColor(Color outerBoundaryColor) {
		Color oldOuterBoundaryColor = getOuterBoundaryColor();
		this.outerBoundaryColor = outerBoundaryColor;
		firePropertyChange(OUTER_BOUNDARY_COLOR_CHANGED_PROPERTY, oldOuterBoundaryColor, outerBoundaryColor);
		// The new colour must be non-null, because equals is called on it; dataChanged runs only
		// when the colour actually differs.
		if (!outerBoundaryColor.equals(oldOuterBoundaryColor))
			dataChanged();
	}

	public Color getInnerBoundaryColor() {
		return innerBoundaryColor;
	}

	public void setInnerBoundaryColor(Color innerBoundaryColor) {
		Color oldInnerBoundaryColor = getInnerBoundaryColor();
		this.innerBoundaryColor = innerBoundaryColor;
		firePropertyChange(INNER_BOUNDARY_COLOR_CHANGED_PROPERTY, oldInnerBoundaryColor, innerBoundaryColor);
		if (!oldInnerBoundaryColor.equals(innerBoundaryColor))
			dataChanged();
	}

	public int getOuterBoundaryWidth() {
		return outerBoundaryWidth;
	}

	public void setOuterBoundaryWidth(int outerBoundaryWidth) {
		int oldOuterBoundaryWidth = getOuterBoundaryWidth();
		this.outerBoundaryWidth = outerBoundaryWidth;
		firePropertyChange(OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY, oldOuterBoundaryWidth, outerBoundaryWidth);
		if (outerBoundaryWidth != oldOuterBoundaryWidth)
			dataChanged();
	}

	public int getInnerBoundaryWidth() {
		return innerBoundaryWidth;
	}

	public void setInnerBoundaryWidth(int innerBoundaryWidth) {
		int oldInnerBoundaryWidth = getInnerBoundaryWidth();
		this.innerBoundaryWidth = innerBoundaryWidth;
		firePropertyChange(INNER_BOUNDARY_WIDTH_CHANGED_PROPERTY, oldInnerBoundaryWidth, innerBoundaryWidth);
		if (innerBoundaryWidth != oldInnerBoundaryWidth)
			dataChanged();
	}

	@Override
	public void paint(Graphics g) {
		// Works on a copy so that the transform set by prepareGraphics does not leak into the
		// caller's Graphics; the copy is released afterwards.
		Graphics2D g2D = (Graphics2D) g.create();
		prepareGraphics(g2D, image.getTransform());
		super.paint(g2D);
		g2D.dispose();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Drawing happens in image coordinates, because paint has already applied the image
		// transform.
		if (iris == null)
			return;
		Graphics2D g2 = (Graphics2D) g;
		if (!image.isEmpty()) {
			g2.drawImage(image.getImage(), 0, 0, this);
		}

		// A snapshot array is used, so collection changes made during painting do not affect this
		// pass.
		NEAttributes[] attributesArray = iris.getObjects().toArray();
		for (NEAttributes attributes : attributesArray) {
			if (attributes.isOuterBoundaryAvailable()) {
				g2.setColor(getOuterBoundaryColor());
				g2.setStroke(new BasicStroke(getOuterBoundaryWidth()));

				Point[] points = attributes.getOuterBoundaryPoints().toArray(new Point[attributes.getOuterBoundaryPoints().size()]);
				int xPoints[] = new int[points.length];
				int yPoints[] = new int[points.length];
				for (int i = 0; i < points.length; i++) {
					xPoints[i] = points[i].x;
					yPoints[i] = points[i].y;
				}
				g2.drawPolygon(xPoints, yPoints, points.length);
				// A boundary reported as available is expected to hold at least one point, because
				// points[0] is read. The line joins the last point back to the first.
				Point point1 = points[0];
				Point point2 = points[points.length - 1];
				g2.drawLine(point1.x, point1.y, point2.x, point2.y);
			}
			if (attributes.isInnerBoundaryAvailable()) {
				g2.setColor(getInnerBoundaryColor());
				g2.setStroke(new BasicStroke(getInnerBoundaryWidth()));

				Point[] points = attributes.getInnerBoundaryPoints().toArray(new Point[attributes.getInnerBoundaryPoints().size()]);
				int xPoints[] = new int[points.length];
				int yPoints[] = new int[points.length];
				for (int i = 0; i < points.length; i++) {
					xPoints[i] = points[i].x;
					yPoints[i] = points[i].y;
				}
				g2.drawPolygon(xPoints, yPoints, points.length);
				Point point1 = points[0];
				Point point2 = points[points.length - 1];
				g2.drawLine(point1.x, point1.y, point2.x, point2.y);
			}
		}
	}
}
