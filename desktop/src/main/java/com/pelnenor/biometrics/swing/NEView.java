/*
 * Shows an iris image and, once segmentation details are set, draws the outer and inner boundaries
 * over it as polygons. It extends NIrisView. The image and the boundaries are painted only while
 * the inherited iris field is null, and setImage clears that field so this drawing path is used.
 * Both setters fire a property change event and call dataChanged only when the new value differs
 * from the old one.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NEESegmentationDetails;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

/**
 * @deprecated
 * This class is obsolete.
 */
@Deprecated
public class NEView extends NIrisView {

	private static final long serialVersionUID = 1L;
	public static final String IMAGE_CHANGED_PROPERTY = "image";

	private NEESegmentationDetails segmentationDetails;

	public Image getImage() {		
		return getNViewImage().getImage();
	}

	public void setImage(Image image) {
		Image oldImage = getImage();	
		getNViewImage().setImage(image);
		// Clearing the inherited iris sends paintComponent into the branch below that draws this
		// image and the segmentation outlines.
		iris = null;
		firePropertyChange(IMAGE_CHANGED_PROPERTY, oldImage, image);
		// A null or identical image still fires the event but skips dataChanged; otherwise the new
		// size is passed on, and AWT reports -1 for a dimension it does not know yet.
		if (image != null && image != oldImage) {
			dataChanged(image.getWidth(null), image.getHeight(null));
		}
	}

	public NEESegmentationDetails getSegmentationDetails() {
		return segmentationDetails;
	}
	
	public void setSegmentationDetails(NEESegmentationDetails segmentationDetails) {
		NEESegmentationDetails oldSegmentationDetails = getSegmentationDetails();
		this.segmentationDetails = segmentationDetails;
		firePropertyChange("segmentationDetails", oldSegmentationDetails, segmentationDetails);
		// Passing the same details object again fires the event but does not call dataChanged.
		if (segmentationDetails != oldSegmentationDetails) {
			dataChanged();
		}
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);

		// When an inherited iris is set, only the superclass painting runs and this image and
		// these outlines are not drawn.
		if (iris == null) {
			Graphics2D g2d = (Graphics2D) g;

			Image image = getImage();
			if (image != null) {
				g2d.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), this);
			}

			if (segmentationDetails != null) {
				int count;
				int[] xPoints;
				int[] yPoints;
				Point point1;
				Point point2;

				// The point objects are copied into parallel x and y arrays for drawPolygon. The
				// extra line joins the first and last points, so a set flag assumes at least one
				// point, because index 0 and count - 1 are read.
				if (segmentationDetails.outerBoundaryAvailable) {
					g2d.setColor(getOuterBoundaryColor());
					g2d.setStroke(new BasicStroke(getOuterBoundaryWidth()));

					count = segmentationDetails.getOuterBoundaryPoints().length;
					xPoints = new int[count];
					yPoints = new int[count];
					for (int i = 0; i < count; i++) {
						xPoints[i] = segmentationDetails.getOuterBoundaryPoints()[i].x;
						yPoints[i] = segmentationDetails.getOuterBoundaryPoints()[i].y;
					}
					g2d.drawPolygon(xPoints, yPoints, count);
					point1 = segmentationDetails.getOuterBoundaryPoints()[0];
					point2 = segmentationDetails.getOuterBoundaryPoints()[count - 1];
					g2d.drawLine(point1.x, point1.y, point2.x, point2.y);
				}

				// The inner boundary is drawn the same way, with its own color and stroke width.
				if (segmentationDetails.innerBoundaryAvailable) {
					g2d.setColor(getInnerBoundaryColor());
					g2d.setStroke(new BasicStroke(getInnerBoundaryWidth()));

					count = segmentationDetails.getInnerBoundaryPoints().length;
					xPoints = new int[count];
					yPoints = new int[count];
					for (int i = 0; i < count; i++) {
						xPoints[i] = segmentationDetails.getInnerBoundaryPoints()[i].x;
						yPoints[i] = segmentationDetails.getInnerBoundaryPoints()[i].y;
					}
					g2d.drawPolygon(xPoints, yPoints, count);
					point1 = segmentationDetails.getInnerBoundaryPoints()[0];
					point2 = segmentationDetails.getInnerBoundaryPoints()[count - 1];
					g2d.drawLine(point1.x, point1.y, point2.x, point2.y);
				}
			}
		}
	}
}
