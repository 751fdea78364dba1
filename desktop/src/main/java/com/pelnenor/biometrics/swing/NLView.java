/*
 * A face view for a plain AWT Image, drawing face detection results over it whenever the inherited
 * face field is null. setImage stores the image, drops the face, clears the detection details and
 * resizes the view data to the image. setDetectionDetails stores an array of results that
 * paintComponent walks one by one. For each non-null entry it may draw a yaw-skewed face outline,
 * a text label, a face ID and eye, nose, mouth and base feature points. Each is gated by the
 * inherited show flags and isConfidenceOk.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NLProperty;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NLView extends NFaceView {
	private static final long serialVersionUID = 1L;

	/**
	 * Name of bound {@link Image image} property.
	 */
	public static final String IMAGE_CHANGED_PROPERTY = "image";

	/**
	 * Name of bound {@link #getDetectionDetails() detection details} property.
	 */
	public static final String DETECTION_DETAILS_CHANGED_PROPERTY = "detectionDetails";

	/**
	 * May be null, meaning nothing is drawn over the image; null entries inside the array are
	 * skipped when painting.
	 */
	private NLEDetectionDetails[] detectionDetails;

	@Override
	protected void clear() {
		// Details are cleared before the superclass clears its own state, and this fires the
		// detection details property change.
		setDetectionDetails(null);
		super.clear();
	}

	/**
	 * Gets source {@link Image image}.
	 * 
	 * @return Source {@link Image image}.
	 */
	public Image getImage() {
		return getNViewImage().getImage();
	}

	/**
	 * Sets source {@link Image image}.<br>
	 * Bounded property: {@value #IMAGE_CHANGED_PROPERTY}
	 * 
	 * @param image
	 *            New source {@link Image image}.
	 */
	public void setImage(Image image) {
		// The steps run in this order: store the image, drop the face, clear() (which nulls the
		// detection details), fire the image property, then resize. A null image gives a 1x1 size.
		// An image that is still loading reports -1 from AWT getWidth and getHeight.
		Image oldImage = getImage();
		getNViewImage().setImage(image);
		face = null;
		clear();
		firePropertyChange(IMAGE_CHANGED_PROPERTY, oldImage, image);
		if (image != oldImage) {
			if (image == null) {
				dataChanged(1, 1);
			} else {
				dataChanged(image.getWidth(null), image.getHeight(null));
			}
		}
	}

	/**
	 * Gets array of {@link NLEDetectionDetails detection details}.
	 * 
	 * @return An array of {@link NLEDetectionDetails detection details}.
	 */
	public NLEDetectionDetails[] getDetectionDetails() {
		return detectionDetails;
	}

	/**
	 * Sets {@link NLEDetectionDetails detection details} for visualization of detection results.<br>
	 * Bounded property: {@value #DETECTION_DETAILS_CHANGED_PROPERTY}<br>
	 * Default value: <code>null</code>
	 * 
	 * @param detectionDetails
	 *            New array of {@link NLEDetectionDetails detection details}.
	 */
	public void setDetectionDetails(NLEDetectionDetails[] detectionDetails) {
		// Arrays are compared by reference, so refilling the same array instance does not call
		// dataChanged.
		NLEDetectionDetails[] oldDetectionDetails = getDetectionDetails();
		this.detectionDetails = detectionDetails;
		firePropertyChange(DETECTION_DETAILS_CHANGED_PROPERTY, oldDetectionDetails, detectionDetails);
		if (detectionDetails != oldDetectionDetails) {
			dataChanged();
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Nothing is drawn here when a face object is set.
		if (face == null) {
			Graphics2D g2 = (Graphics2D) g;
			Image i = getImage();
			if (i != null) {
				g2.drawImage(i, 0, 0, i.getWidth(this), i.getHeight(this), this);
			}
			if (detectionDetails != null) {
				g2.setColor(getFaceRectangleColor());
				g2.setStroke(new BasicStroke(getFaceRectangleWidth()));
				for (int j = 0; j < detectionDetails.length; j++) {
					NLEDetectionDetails detectionDetail = detectionDetails[j];
					if (detectionDetail != null) {
						if (detectionDetail.faceAvailable) {
							// The current transform is saved so that the roll rotation applies
							// only to this face's outline and text; it is restored before the
							// feature points are drawn.
							AffineTransform tmpTransform = g2.getTransform();
							if (isRotateFaceRectangle()) {
								AffineTransform transform = (AffineTransform) tmpTransform.clone();
								// Rotates by roll degrees about the rectangle's centre;
								// (x*2+width)/2F equals x+width/2 as a float, so x=100 and
								// width=50 give 125.0.
								transform.rotate(Math.toRadians(detectionDetail.getFace().getRotation().roll), (detectionDetail.getFace().getRectangle().x * 2 + detectionDetail.getFace().getRectangle().width) / 2F, (detectionDetail.getFace().getRectangle().y * 2 + detectionDetail.getFace().getRectangle().height) / 2F);
								g2.setTransform(transform);
							}
							Rectangle rect = detectionDetail.getFace().getRectangle();
							// Corners run top-left, top-right, bottom-right, bottom-left. A fifth
							// point at mid-height is offset by (width/5)*yaw/45 in integer
							// arithmetic. For example, width 100 and yaw -45 give an offset of
							// -20, so x+120 is inserted between the two right corners. Yaw 45
							// appends x-20 after bottom-left, and yaw 0 places the point on the
							// left edge.
							List<Point> points = new ArrayList<Point>();
							points.add(new Point(rect.x, rect.y));
							points.add(new Point(rect.x + rect.width, rect.y));
							points.add(new Point(rect.x + rect.width, rect.y + rect.height));
							points.add(new Point(rect.x, rect.y + rect.height));
							if (detectionDetail.getFace().getRotation().yaw < 0) {
								points.add(2, new Point(rect.x + rect.width - ((rect.width / 5) * detectionDetail.getFace().getRotation().yaw / 45), rect.y + rect.height / 2));
							} else {
								points.add(new Point(rect.x - ((rect.width / 5) * detectionDetail.getFace().getRotation().yaw / 45), rect.y + rect.height / 2));
							}

							Polygon polygon = new Polygon();
							for (Point element : points) {
								polygon.addPoint(element.x, element.y);
							}
							g2.drawPolygon(polygon);
							if (isShowFaceConfidence()) {
								// The face confidence is printed with three decimals, 10 pixels
								// below the rectangle.
								g2.drawString(new DecimalFormat("#0.000").format(detectionDetail.getFace().confidence), detectionDetail.getFace().getRectangle().x, detectionDetail.getFace().getRectangle().y + detectionDetail.getFace().getRectangle().height + 10);
							}
							if (isShowGender()
									|| isShowExpression()
									|| isShowProperties()) {
								// Builds a comma-separated label of gender, expression and
								// properties. Each item appears only when its confidence passes
								// isConfidenceOk, and its percentage is added in parentheses when
								// the matching confidence flag is on.
								StringBuilder builder = new StringBuilder(32);
								if (isShowGender() && isConfidenceOk(detectionDetail.genderConfidence)) {
									builder.append(detectionDetail.gender);
									if (isShowGenderConfidence()) {
										builder.append("(").append(detectionDetail.genderConfidence).append("%)");
									}
								}
								if (isShowExpression() && isConfidenceOk(detectionDetail.expressionConfidence) && isExpressionOk(detectionDetail.expression)) {
									if (builder.length() > 0) {
										builder.append(", ");
									}
									builder.append(detectionDetail.expression);
									if (isShowExpressionConfidence()) {
										builder.append("(").append(detectionDetail.expressionConfidence).append("%)");
									}
								}
								if (isShowProperties()) {
									if (isConfidenceOk(detectionDetail.glassesConfidence) && detectionDetail.properties.contains(NLProperty.GLASSES)) {
										if (builder.length() > 0) {
											builder.append(", ");
										}
										builder.append(NLProperty.GLASSES);
										if (isShowPropertiesConfidence()) {
											builder.append("(").append(detectionDetail.glassesConfidence).append("%)");
										}
									}
									if (isConfidenceOk(detectionDetail.mouthOpenConfidence) && detectionDetail.properties.contains(NLProperty.MOUTH_OPEN)) {
										if (builder.length() > 0) {
											builder.append(", ");
										}
										builder.append(NLProperty.MOUTH_OPEN);
										if (isShowPropertiesConfidence()) {
											builder.append("(").append(detectionDetail.mouthOpenConfidence).append("%)");
										}
									}
									if (isConfidenceOk(detectionDetail.blinkConfidence) && detectionDetail.properties.contains(NLProperty.BLINK)) {
										if (builder.length() > 0) {
											builder.append(", ");
										}
										builder.append(NLProperty.BLINK);
										if (isShowPropertiesConfidence()) {
											builder.append("(").append(detectionDetail.blinkConfidence).append("%)");
										}
									}
									if (isConfidenceOk(detectionDetail.darkGlassesConfidence) && detectionDetail.properties.contains(NLProperty.DARK_GLASSES)) {
										if (builder.length() > 0) {
											builder.append(", ");
										}
										builder.append(NLProperty.DARK_GLASSES);
										if (isShowPropertiesConfidence()) {
											builder.append("(").append(detectionDetail.darkGlassesConfidence).append("%)");
										}
									}
								}

								String str = builder.toString();
								FontMetrics fm = g2.getFontMetrics();
								// When the label is wider than the face rectangle, each ", "
								// separator becomes a newline followed by a space, so the items
								// are stacked. The y position is raised by getStringHeight so the
								// text sits above the rectangle.
								if (fm.stringWidth(str) > detectionDetail.getFace().getRectangle().width) {
									str = str.replaceAll(", ", "\n ");
								}
								drawString(g2, str, detectionDetail.getFace().getRectangle().x, detectionDetail.getFace().getRectangle().y - getStringHeight(g2, str) + g2.getFontMetrics().getHeight() / 2);
							}
							// Face IDs are matched to detection details by array index and drawn 4
							// pixels beyond the bottom-right corner.
							if (getFaceIds() != null && j < getFaceIds().length) {
								g2.drawString(getFaceIds()[j], detectionDetail.getFace().getRectangle().x + detectionDetail.getFace().getRectangle().width + 4, detectionDetail.getFace().getRectangle().y + detectionDetail.getFace().getRectangle().height + 4);
							}

							g2.setTransform(tmpTransform);
						}
						// Feature points are drawn after the transform is restored, so they are
						// never rotated, and they are drawn even when no face rectangle is
						// available. half centres each oval on its point; for example a size of 6
						// gives an offset of 3.
						int half = featurePointSize / 2;
						// This block runs when either eye passes the confidence check; the line
						// between the eyes is drawn only when both pass.
						if (isShowEyes() && (isConfidenceOk(detectionDetail.getLeftEyeCenter().confidence) || isConfidenceOk(detectionDetail.getRightEyeCenter().confidence))) {
							if (isConfidenceOk(detectionDetail.getLeftEyeCenter().confidence) && isConfidenceOk(detectionDetail.getRightEyeCenter().confidence)) {
								g2.drawLine(detectionDetail.getLeftEyeCenter().x, detectionDetail.getLeftEyeCenter().y, detectionDetail.getRightEyeCenter().x, detectionDetail.getRightEyeCenter().y);
							}
							if (isConfidenceOk(detectionDetail.getLeftEyeCenter().confidence)) {
								g2.fillOval(detectionDetail.getLeftEyeCenter().x - half, detectionDetail.getLeftEyeCenter().y - half, featurePointSize, featurePointSize);
							}
							if (isConfidenceOk(detectionDetail.getRightEyeCenter().confidence)) {
								g2.fillOval(detectionDetail.getRightEyeCenter().x - half, detectionDetail.getRightEyeCenter().y - half, featurePointSize, featurePointSize);
							}
							if (isShowEyesConfidence()) {
								// Both confidence values are printed whenever this block runs,
								// including for an eye that failed the check.
								g2.drawString(String.valueOf(detectionDetail.getLeftEyeCenter().confidence), detectionDetail.getLeftEyeCenter().x, detectionDetail.getLeftEyeCenter().y + 10);
								g2.drawString(String.valueOf(detectionDetail.getRightEyeCenter().confidence), detectionDetail.getRightEyeCenter().x, detectionDetail.getRightEyeCenter().y + 10);
							}
						}
						if (isShowNose() && isConfidenceOk(detectionDetail.getNoseTip().confidence)) {
							g2.fillOval(detectionDetail.getNoseTip().x - half, detectionDetail.getNoseTip().y - half, featurePointSize, featurePointSize);
							if (isShowNoseConfidence()) {
								g2.drawString(String.valueOf(detectionDetail.getNoseTip().confidence), detectionDetail.getNoseTip().x, detectionDetail.getNoseTip().y + half + 10);
							}
						}
						if (isShowMouth() && isConfidenceOk(detectionDetail.getMouthCenter().confidence)) {
							g2.fillOval(detectionDetail.getMouthCenter().x - half, detectionDetail.getMouthCenter().y - half, featurePointSize, featurePointSize);
							if (isShowMouthConfidence()) {
								g2.drawString(String.valueOf(detectionDetail.getMouthCenter().confidence), detectionDetail.getMouthCenter().x, detectionDetail.getMouthCenter().y + half + 10);
							}
						}
						if (isShowBaseFeaturePoints()) {
							// half is recomputed for the base point size. Base points use a plain
							// confidence > 0 test rather than isConfidenceOk.
							half = baseFeaturePointSize / 2;
							for (NLFeaturePoint point : detectionDetail.getPoints()) {
								if (point.confidence > 0) {
									g2.fillOval(point.x - half, point.y - half, baseFeaturePointSize, baseFeaturePointSize);
								}
							}
						}

					}
				}
			}

		}
	}
}
