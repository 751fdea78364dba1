/*
 * A Swing view that shows an NIris image and draws the inner and outer boundary outlines of each
 * NEAttributes object in the iris's objects collection. setIris detaches listeners from the old
 * iris, attaches them to the new one, fires a property change and reloads the image. Three
 * listeners keep the view current: one reloads the image on the iris "Image" property, one tracks
 * attributes added to or removed from the objects collection, and one repaints when any monitored
 * boundary list changes. monitoredAttributes records which attributes carry the boundary listener
 * so it can be detached later.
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

	// ============================================================
	// Private static constants.
	// ============================================================

	private static final long serialVersionUID = 1L;
	
	// ============================================================
	// Public static constants.
	// ============================================================

	public static final String IRIS_CHANGED_PROPERTY = "iris";
	/**
	 * Property names fired by the matching setters, carrying the old and new values.
	 */
	public static final String SEGMENTATION_DETAILS_CHANGED_PROPERTY = "segmentationDetails";
	public static final String OUTER_BOUNDARY_COLOR_CHANGED_PROPERTY = "outerBoundaryColor";
	public static final String OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY = "outerBoundaryWidth";
	public static final String INNER_BOUNDARY_COLOR_CHANGED_PROPERTY = "innerBoundaryColor";
	public static final String INNER_BOUNDARY_WIDTH_CHANGED_PROPERTY = "innerBoundaryWidth";
	
	// ============================================================
	// Private fields.
	// ============================================================

	private final NViewImage image;
	
	private boolean automaticRotateFlipImage = true;
	
	/**
	 * Attributes that currently carry the boundary-points listener, so they can be detached
	 * without asking the iris.
	 */
	private final List<NEAttributes> monitoredAttributes = new ArrayList<NEAttributes>();
	
	private Color outerBoundaryColor = Color.YELLOW;
	private Color innerBoundaryColor = Color.RED;
	private int outerBoundaryWidth = 2;
	private int innerBoundaryWidth = 2;
	
	private final PropertyChangeListener irisPropertyChange = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The name match is exact and case-sensitive; other iris properties are ignored.
			if ("Image".equals(evt.getPropertyName())) {
				updateImage();
			}
		}
	};
	
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			// ADD attaches, REMOVE detaches and RESET detaches every monitored attribute; any
			// other action only repaints.
			if (event.getAction() == NCollectionChangedAction.ADD) {
				attributesAdded(event.getNewItems().toArray(
						new NEAttributes[event.getNewItems().size()]));
			} else if (event.getAction() == NCollectionChangedAction.REMOVE) {
				attributesRemoved(event.getOldItems().toArray(
						new NEAttributes[event.getOldItems().size()]));
			} else if (event.getAction() == NCollectionChangedAction.RESET) {
				attributesReset();
			}
			repaint();
		}
	};
	
	/**
	 * A single shared instance is attached to both boundary lists of every attribute, so removing
	 * the same instance detaches it.
	 */
	private final NCollectionChangeListener irisBoundaryPointsColectionChange = new NCollectionChangeListener() {

		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			repaint();
		}
	};

	// ============================================================
	// Protected fields.
	// ============================================================

	protected NIris iris;

	// ============================================================
	// Constructors.
	// ============================================================
	
	public NIrisView() {
		image = new NViewImage(this);
		setDoubleBuffered(true);
		dataChanged();
	}

	// ============================================================
	// Private methods.
	// ============================================================
	
	private void attributesAdded(NEAttributes[] attributes) {
		for (NEAttributes item : attributes) {
			// An item added twice is stored twice and gets the listener twice.
			monitoredAttributes.add(item);
			item.getInnerBoundaryPoints().addCollectionChangeListener(irisBoundaryPointsColectionChange);
			item.getOuterBoundaryPoints().addCollectionChangeListener(irisBoundaryPointsColectionChange);
		}		
	}
	
	private void attributesRemoved(NEAttributes[] attributes) {
		for (NEAttributes item : attributes) {
			// An item that was not monitored is not in the list, yet removal is still attempted on
			// its boundary lists.
			monitoredAttributes.remove(item);
			item.getInnerBoundaryPoints().removeCollectionChangeListener(irisBoundaryPointsColectionChange);
			item.getOuterBoundaryPoints().removeCollectionChangeListener(irisBoundaryPointsColectionChange);
		}			
	}

	private void attributesReset() {
		// Iterating a snapshot is needed because attributesRemoved changes monitoredAttributes;
		// looping over the list itself would throw ConcurrentModificationException.
		attributesRemoved(monitoredAttributes.toArray(new NEAttributes[monitoredAttributes.size()]));	
	}

	private void subscribeToIrisEvents() {
		if (iris != null) {
			iris.addPropertyChangeListener(irisPropertyChange);
			iris.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			// Attributes already in the collection are monitored too, not just ones added later.
			attributesAdded(iris.getObjects().toArray());
		}
	}

	private void unsubscribeFromIrisEvents() {
		if (iris != null) {
			iris.removePropertyChangeListener(irisPropertyChange);
			iris.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			// Detaches exactly what was monitored, whatever the iris collection now holds.
			attributesReset();
		}
	}
	
	/**
	 * With an image, the NImage is handed to the view image and then disposed, and the view
	 * image's size and rotation flag are passed to dataChanged. With no iris or no image, the
	 * picture is cleared and a 1×1 size is reported.
	 */
	void updateImage() {
		NImage nimage = iris != null ? iris.getImage() : null;
		if (nimage != null) {
			image.setImage(nimage);
			if (nimage != null)
				nimage.dispose();
			dataChanged(image.getWidth(), image.getHeight(), image.isOddQuadrantRotate());
		} else {
			image.setImage((Image) null);
			dataChanged(1, 1);
		}
	}
	
	// ============================================================
	// Protected methods.
	// ============================================================

	protected NViewImage getNViewImage() {
		return image;
	}

	// ============================================================
	// Public properties.
	// ============================================================

	public NIris getIris() {
		return iris;
	}

	public void setIris(NIris iris) {
		// Comparison is by reference, so setting the same iris fires nothing.
		// unsubscribeFromIrisEvents reads the field, so it must run before the assignment and
		// subscribeToIrisEvents after it.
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
			// The view image is only told of the setting when it changes.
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
		// The property change fires first; dataChanged runs only when the color differs.
		if (!outerBoundaryColor.equals(oldOuterBoundaryColor)) {
			dataChanged();
		}
	}
	
	public Color getInnerBoundaryColor() {
		return innerBoundaryColor;
	}
	
	public void setInnerBoundaryColor(Color innerBoundaryColor) {
		Color oldInnerBoundaryColor = getInnerBoundaryColor();
		this.innerBoundaryColor = innerBoundaryColor;
		firePropertyChange(INNER_BOUNDARY_COLOR_CHANGED_PROPERTY, oldInnerBoundaryColor, innerBoundaryColor);
		if (!oldInnerBoundaryColor.equals(innerBoundaryColor)) {
			dataChanged();
		}
	}
	
	public int getOuterBoundaryWidth() {
		return outerBoundaryWidth;
	}
	
	public void setOuterBoundaryWidth(int outerBoundaryWidth) {
		int oldOuterBoundaryWidth = getOuterBoundaryWidth();
		this.outerBoundaryWidth = outerBoundaryWidth;
		firePropertyChange(OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY, oldOuterBoundaryWidth, outerBoundaryWidth);
		// The width becomes the BasicStroke width for the outer outline at paint time.
		if (outerBoundaryWidth != oldOuterBoundaryWidth) {
			dataChanged();
		}
	}
	
	public int getInnerBoundaryWidth() {
		return innerBoundaryWidth;
	}
	
	public void setInnerBoundaryWidth(int innerBoundaryWidth) {
		int oldInnerBoundaryWidth = getInnerBoundaryWidth();
		this.innerBoundaryWidth = innerBoundaryWidth;
		firePropertyChange(INNER_BOUNDARY_WIDTH_CHANGED_PROPERTY, oldInnerBoundaryWidth, innerBoundaryWidth);
		if (innerBoundaryWidth != oldInnerBoundaryWidth) {
			dataChanged();
		}		
	}

	// ============================================================
	// Public methods.
	// ============================================================

	/*
	 * (non-Javadoc)
	 * @see com.pelnenor.swing.NView#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// setIris(null) detaches every listener and clears the displayed image through
		// updateImage.
		setIris(null);
	}

	// ============================================================
	// Overriden painting methods.
	// ============================================================
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.Container#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// The image transform is applied to a copy of the Graphics, so children painted by
		// super.paint share the image's coordinates and the transform does not leak.
		Graphics2D g2d = (Graphics2D) g.create();
		prepareGraphics(g2d, image.getTransform());
		super.paint(g2d);
		g2d.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (iris != null) {
			Graphics2D g2d = (Graphics2D) g;
			if (!image.isEmpty()) {
				// Drawn at the origin; the boundary points below use the same transformed
				// coordinate space.
				g2d.drawImage(image.getImage(), 0, 0, this);
			}
			// Painting works on an array snapshot of the objects collection.
			NEAttributes[] attributesArray = iris.getObjects().toArray();
			for (NEAttributes attributes : attributesArray) {		
				if (attributes.isOuterBoundaryAvailable()) {
					g2d.setColor(getOuterBoundaryColor());
					g2d.setStroke(new BasicStroke(getOuterBoundaryWidth()));
					Point[] points = attributes.getOuterBoundaryPoints().toArray(
							new Point[attributes.getOuterBoundaryPoints().size()]);
					// drawPolygon needs separate int arrays of x and y coordinates.
					int[] xPoints = new int[points.length];
					int[] yPoints = new int[points.length];
					for (int i = 0; i < points.length; i++) {
						xPoints[i] = points[i].x;
						yPoints[i] = points[i].y;
					}
					g2d.drawPolygon(xPoints, yPoints, points.length);
					Point point1 = points[0];
					Point point2 = points[points.length - 1];
					// Draws the edge from the last point back to the first, which drawPolygon also
					// closes.
					g2d.drawLine(point1.x, point1.y, point2.x, point2.y);
				}

				// The inner outline is painted after the outer one, so where they overlap the
				// inner color is on top.
				if (attributes.isInnerBoundaryAvailable()) {
					g2d.setColor(getInnerBoundaryColor());
					g2d.setStroke(new BasicStroke(getInnerBoundaryWidth()));
					Point[] points = attributes.getInnerBoundaryPoints().toArray(
							new Point[attributes.getInnerBoundaryPoints().size()]);
					int[] xPoints = new int[points.length];
					int[] yPoints = new int[points.length];
					for (int i = 0; i < points.length; i++) {
						xPoints[i] = points[i].x;
						yPoints[i] = points[i].y;
					}
					g2d.drawPolygon(xPoints, yPoints, points.length);
					Point point1 = points[0];
					Point point2 = points[points.length - 1];
					g2d.drawLine(point1.x, point1.y, point2.x, point2.y);
				}
			}
		}	
	}
}
