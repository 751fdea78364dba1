/*
 * Shows a fingerprint as either its original image or a tinted copy of its processed image. On top
 * it draws the features of one template record, plus double cores, rotated bounding rectangles,
 * and quality and pattern-class labels. The record comes from the first attributes object when the
 * finger is set, and later from whichever attributes object last fired a Template change.
 * Listeners on the finger, its objects collection and each attributes object keep the record,
 * images and listener registrations in step. Selecting a double core clears any core, delta or
 * minutia selection, and selecting any of those clears the double-core selection.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFDoubleCore;
import com.pelnenor.biometrics.NFIQQuality;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFPatternClass;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NFrictionRidge;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImages;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.images.NRGB;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NFingerView extends NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> {

	private static final long serialVersionUID = 1L;

	/**
	 * NONE draws no quality indicator, TEXT adds the NFIQ quality as a text line, and STARS paints
	 * five stars below the label text.
	 */
	public enum QualityVisualStyle {
		NONE, TEXT, STARS
	}

	public static final String RESULT_IMAGE_COLOR_CHANGED_PROPERTY = "resultImageColor";
	public static final String BOUNDING_RECT_COLOR_CHANGED_PROPERTY = "boundingRectColor";

	public static final int DOUBLE_CORE_SELECT_RADIUS = 5;

	/**
	 * A value of -1 means no double core is selected; otherwise it indexes the list returned by
	 * getNativeDoubleCores.
	 */
	private int selectedDoubleCoreIndex = -1;
	private int hoveredDoubleCoreIndex = -1;
	private Color resultImageColor = Color.GREEN;
	private Color boundingRectColor = Color.RED;
	private NFrictionRidge finger;
	private NFRecord record;
	private boolean showPatternClassConfidence = true;
	private QualityVisualStyle qualityStyle = QualityVisualStyle.STARS;
	/**
	 * Holds every attributes object that currently has attributesPropertyChange registered, so
	 * those registrations can be removed on a reset or a finger change.
	 */
	private final List<NFAttributes> monitoredAttributes = new ArrayList<>();

	/**
	 * Rebuilds both view images and signals a data change when the finger's original or processed
	 * image is replaced.
	 */
	private final PropertyChangeListener fPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Image".equals(evt.getPropertyName()) || "ProcessedImage".equals(evt.getPropertyName())) {
				updateImage();
				dataChanged();
			}
		}
	};

	/**
	 * ADD only starts listening; record stays as it was until a Template event arrives. RESET and
	 * REMOVE both drop the record, even if the removed object was not its source, so features
	 * vanish until a new template is reported.
	 */
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {

		@Override
		public void collectionChanged(NCollectionChangeEvent e) {
			if (e.getAction() == NCollectionChangedAction.RESET) {
				for (NFAttributes a : monitoredAttributes) {
					a.removePropertyChangeListener(attributesPropertyChange);
				}
				monitoredAttributes.clear();
				record = null;
			} else if (e.getAction() == NCollectionChangedAction.ADD) {
				for (Object oa : e.getNewItems()) {
					NFAttributes attributes = (NFAttributes) oa;
					monitoredAttributes.add(attributes);
					attributes.addPropertyChangeListener(attributesPropertyChange);
				}
			} else if (e.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object oa : e.getOldItems()) {
					NFAttributes attributes = (NFAttributes) oa;
					monitoredAttributes.remove(attributes);
					attributes.removePropertyChangeListener(attributesPropertyChange);
				}
				record = null;
			}
			repaint();
		}
	};

	/**
	 * With several attributes objects, the view shows the template of whichever one reported a
	 * Template change most recently. Bounding-rect and rotation changes only need a repaint.
	 */
	private final PropertyChangeListener attributesPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Template".equals(evt.getPropertyName())) {
				record = ((NFAttributes) evt.getSource()).getTemplate();
				dataChanged();
			} else if ("BoundingRect".equals(evt.getPropertyName()) || "Rotation".equals(evt.getPropertyName())) {
				repaint();
			}
		}
	};

	/**
	 * Returns null when there is no finger or no processed image. Otherwise it converts to 8-bit
	 * grayscale and maps gray levels between a darkened resultImageColor and white. Each channel
	 * drops by 25, floored at 0, so GREEN (0,255,0) becomes (0,230,0). The intermediates are
	 * disposed here, and the caller must dispose the returned image.
	 */
	private NImage createResultImage() {
		NImage image = finger != null ? finger.getProcessedImage() : null;
		if (image == null)
			return null;
		NImage eigth = NImage.fromImage(NPixelFormat.GRAYSCALE_8U, image.getStride(), image);
		image.dispose();
		NImage result = NImages.getGrayscaleColorWrapper(eigth, new NRGB(Math.max(resultImageColor.getRed() - 25, 0),
				Math.max(resultImageColor.getGreen() - 25, 0), Math.max(resultImageColor.getBlue() - 25, 0)),
				new NRGB(255, 255, 255));
		eigth.dispose();
		return result;
	}

	/**
	 * Must run after finger is assigned. It also registers the attributes objects already in the
	 * collection, because no ADD event will arrive for them.
	 */
	private void subscribeToFingerEvents() {
		if (finger != null) {
			finger.addPropertyChangeListener(fPropertyChange);
			finger.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			for (NFAttributes a : finger.getObjects().toArray()) {
				monitoredAttributes.add(a);
				a.addPropertyChangeListener(attributesPropertyChange);
			}
		}
	}

	/**
	 * Must run while finger still holds the old instance, since it detaches from that finger's
	 * collection.
	 */
	private void unsubscribeFromFingerEvents() {
		if (finger != null) {
			finger.removePropertyChangeListener(fPropertyChange);
			finger.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			for (NFAttributes a : monitoredAttributes) {
				a.removePropertyChangeListener(attributesPropertyChange);
			}
			monitoredAttributes.clear();
		}
	}

	/**
	 * The outline spans x 0..300 and y 16..301 in its own units, and paintQualityAndPatternClass
	 * scales it down. The last point repeats the first to close the shape.
	 */
	private Polygon getStarPolygon() {
		Polygon star = new Polygon();
		star.addPoint(150, 16);
		star.addPoint(160, 16);
		star.addPoint(187, 102);
		star.addPoint(195, 108);
		star.addPoint(203, 114);
		star.addPoint(293, 113);
		star.addPoint(296, 122);
		star.addPoint(300, 132);
		star.addPoint(226, 184);
		star.addPoint(223, 194);
		star.addPoint(220, 204);
		star.addPoint(249, 289);
		star.addPoint(240, 295);
		star.addPoint(232, 301);
		star.addPoint(160, 247);
		star.addPoint(150, 247);
		star.addPoint(139, 247);
		star.addPoint(67, 301);
		star.addPoint(59, 295);
		star.addPoint(51, 289);
		star.addPoint(80, 204);
		star.addPoint(76, 194);
		star.addPoint(73, 184);
		star.addPoint(0, 132);
		star.addPoint(3, 122);
		star.addPoint(6, 113);
		star.addPoint(96, 114);
		star.addPoint(104, 108);
		star.addPoint(113, 102);
		star.addPoint(139, 16);
		star.addPoint(150, 16);
		return star;
	}

	/**
	 * Exactly one of the two view images is filled and the other is cleared. scaled is true
	 * whenever the view scale is not exactly 1. The local image reference is disposed after it is
	 * handed to the view.
	 */
	void updateImage() {
		boolean scaled = Double.compare(getScale(), 1d) != 0;
		if (getShownImage() == ShownImage.ORIGINAL && finger != null) {
			NImage image = finger.getImage();
			getNViewImage().setImage(image, scaled);
			if (image != null) {
				image.dispose();
			}
			getNViewResultImage().setImage((Image) null, false);
		} else {
			getNViewImage().setImage((Image) null, false);
			NImage image = createResultImage();
			getNViewResultImage().setImage(image, scaled);
			if (image != null) {
				image.dispose();
			}
		}
	}

	/**
	 * With no record, this and the other feature getters return empty lists, so the base class
	 * draws nothing.
	 */
	@Override
	protected List<NFCore> getNativeCores() {
		if (record == null)
			return Collections.emptyList();
		return record.getCores();
	}

	@Override
	protected List<NFDelta> getNativeDeltas() {
		if (record == null)
			return Collections.emptyList();
		return record.getDeltas();
	}

	@Override
	protected List<NFMinutia> getNativeMinutiae() {
		if (record == null)
			return Collections.emptyList();
		return record.getMinutiae();
	}

	@Override
	protected List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		if (record == null)
			return Collections.emptyList();
		return record.getMinutiaeNeighbors();
	}

	protected List<NFDoubleCore> getNativeDoubleCores() {
		if (record == null)
			return Collections.emptyList();
		else
			return record.getDoubleCores();
	}

	/**
	 * A 90° or 270° rotation swaps the axes, so the record's vertical value is reported as
	 * horizontal. With no record, 500 is returned for both axes.
	 */
	@Override
	protected int getNativeHorzResolution() {
		if (record == null)
			return 500;
		else if (isOddQuadrantRotate())
			return record.getVertResolution();
		else
			return record.getHorzResolution();
	}

	@Override
	protected int getNativeVertResolution() {
		if (record == null)
			return 500;
		else if (isOddQuadrantRotate())
			return record.getHorzResolution();
		else
			return record.getVertResolution();
	}

	/**
	 * Width and height are swapped the same way as the resolutions and are 0 without a record.
	 */
	@Override
	protected int getNativeWidth() {
		if (record == null)
			return 0;
		else if (isOddQuadrantRotate())
			return record.getHeight();
		else
			return record.getWidth();
	}

	@Override
	protected int getNativeHeight() {
		if (record == null)
			return 0;
		else if (isOddQuadrantRotate())
			return record.getWidth();
		else
			return record.getHeight();
	}

	@Override
	protected MinutiaNeighbor[] convertMinutiaNeighbors(NFMinutiaNeighbor[] nbs) {
		// The & 0xFF keeps only the low 8 bits, so a stored ridge count of -56 is reported as 200.
		MinutiaNeighbor[] results = new MinutiaNeighbor[nbs.length];
		int i = 0;
		for (NFMinutiaNeighbor nb : nbs) {
			results[i++] = new MinutiaNeighbor(nb.index, nb.ridgeCount & 0xFF);
		}
		return results;
	}

	@Override
	protected MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor nb) {
		return new MinutiaNeighbor(nb.index, nb.ridgeCount & 0xFF);
	}

	@Override
	protected Core convertToCore(NFCore core) {
		// The converted angle and the raw angle field are passed side by side, so setCore can
		// write both back.
		return new Core(core.x, core.y, core.getAngle(), core.angle);
	}

	@Override
	protected Delta convertToDelta(NFDelta delta) {
		return new Delta(delta.x, delta.y, delta.getAngle1(), delta.getAngle2(), delta.getAngle3(), delta.angle1,
				delta.angle2, delta.angle3);
	}

	@Override
	protected Minutia convertToMinutia(NFMinutia minutia) {
		// The flag is true only for the BIFURCATION type; every other minutia type maps to false.
		return new Minutia(minutia.x, minutia.y, minutia.getAngle(), minutia.angle,
				NFMinutiaType.BIFURCATION.equals(minutia.type));
	}

	/**
	 * Requires a non-null record and a valid index. Coordinates are narrowed to short, so values
	 * outside the short range wrap, and both the raw and the converted angle are stored.
	 */
	@Override
	protected void setCore(int index, Core core) {
		NFCore c = record.getCores().get(index);
		c.angle = core.getRawAngle();
		c.setAngle(core.getAngle());
		c.x = (short) core.getX();
		c.y = (short) core.getY();
		record.getCores().set(index, c);
	}

	@Override
	protected void setDelta(int index, Delta delta) {
		NFDelta d = record.getDeltas().get(index);
		d.x = (short) delta.getX();
		d.y = (short) delta.getY();
		d.angle1 = delta.getRawAngle1();
		d.angle2 = delta.getRawAngle2();
		d.angle3 = delta.getRawAngle3();
		d.setAngle1(delta.getAngle1());
		d.setAngle2(delta.getAngle2());
		d.setAngle3(delta.getAngle3());
		record.getDeltas().set(index, d);
	}

	@Override
	protected void setMinutia(int index, Minutia minutia) {
		NFMinutia m = record.getMinutiae().get(index);
		m.x = (short) minutia.getX();
		m.y = (short) minutia.getY();
		// The raw angle is narrowed to a byte, and the converted angle is set separately just
		// after.
		m.angle = (byte) minutia.getRawAngle();
		m.setAngle(minutia.getAngle());
		record.getMinutiae().set(index, m);
	}

	public int getHoveredDoubleCoreIndex() {
		return hoveredDoubleCoreIndex;
	}

	protected void setHoveredDoubleCoreIndex(int value) {
		if (hoveredDoubleCoreIndex != value) {
			hoveredDoubleCoreIndex = value;
			onHoveredDoubleCoreIndexChanged();
		}
	}

	@Override
	protected void resetSelectionIndexes() {
		super.resetSelectionIndexes();
		selectedDoubleCoreIndex = -1;
		onSelectedDoubleCoreIndexChanged();
		setHoveredDoubleCoreIndex(-1);
	}

	@Override
	protected boolean selectFeature(Point pt) {
		// Cores, deltas and minutiae found by the base class take precedence; double cores are
		// only tested after they miss. When singular points are hidden, -1 is passed, which clears
		// any double-core selection.
		if (super.selectFeature(pt)) {
			return true;
		}
		if (isAllowSelection()) {
			setSelectedDoubleCoreIndex(isShowSingularPoints() ? getDoubleCoreAtScreenPoint(pt.x, pt.y) : -1);
			if (getSelectedDoubleCoreIndex() != -1) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void drawFeatures(Graphics g) {
		super.drawFeatures(g);
		if (record != null) {
			List<NFDoubleCore> doubleCores = getNativeDoubleCores();
			if (isShowSingularPoints() && doubleCores != null) {
				int doubleCoreCount = doubleCores.size();
				g.setColor(getSingularPointColor());
				((Graphics2D) g).setStroke(new BasicStroke(2));
				for (int i = 0; i < doubleCoreCount; i++) {
					if (i != selectedDoubleCoreIndex) {
						drawDoubleCore(doubleCores.get(i), g, i == hoveredDoubleCoreIndex);
					}
				}
			}

			if (isShowSingularPoints() && selectedDoubleCoreIndex != -1 && doubleCores != null) {
				g.setColor(getSelectedSingularPointColor());
				((Graphics2D) g).setStroke(new BasicStroke(2));
				drawDoubleCore(doubleCores.get(selectedDoubleCoreIndex), g, selectedDoubleCoreIndex == hoveredDoubleCoreIndex);
			}
		}

		Graphics2D g2d = (Graphics2D) g;

		// Each non-empty bounding rectangle is turned about its center by 90 minus its rotation in
		// degrees: rotation 90 draws it upright, and rotation 0 turns it 90°. The saved transform
		// is restored after each one so turns do not accumulate.
		if (finger != null) {
			boolean anyBoundingRect = false;
			NFAttributes[] allAttributes = finger.getObjects().toArray(new NFAttributes[finger.getObjects().size()]);
			for (NFAttributes attribute : allAttributes) {
				Rectangle boundingRect = attribute.getBoundingRect();
				float rotation = attribute.getRotation();
				if (boundingRect.width != 0 && boundingRect.height != 0) {
					AffineTransform oldTransform = g2d.getTransform();
					AffineTransform transform = (AffineTransform) oldTransform.clone();
					transform.rotate(java.lang.Math.toRadians((90f - rotation)), boundingRect.getCenterX(), boundingRect.getCenterY());
					g2d.setTransform(transform);
					g2d.setColor(boundingRectColor);
					g2d.drawRect(boundingRect.x, boundingRect.y, boundingRect.width, boundingRect.height);
					paintQualityAndPatternClass(g2d, attribute, boundingRect);
					g2d.setTransform(oldTransform);
					anyBoundingRect = true;
				}
			}
			// If no attributes object has a bounding rectangle and there is exactly one object,
			// its labels use the whole view area instead.
			if (!anyBoundingRect && allAttributes.length == 1) {
				AffineTransform oldTransform = g2d.getTransform();
				NFAttributes attribute = allAttributes[0];
				Rectangle rect = new Rectangle(0, 0, (int) width, (int) height);
				paintQualityAndPatternClass(g2d, attribute, rect);
				g2d.setTransform(oldTransform);
			}
		}
	}

	/**
	 * Record coordinates are scaled to view pixels by horzResolution and vertResolution over
	 * RESOLUTION. The marker is a radius-10 circle, and hovering adds a concentric radius-15
	 * circle.
	 */
	protected void drawDoubleCore(NFDoubleCore core, Graphics g, boolean isHovered) {
		float s = 10.0f;
		float x = core.x * horzResolution / RESOLUTION;
		float y = core.y * vertResolution / RESOLUTION;

		int s1 = Math.round(s);
		int size = 2 * s1;
		((Graphics2D) g).draw(new Ellipse2D.Double(Math.round(x - s1), Math.round(y - s1), size, size));

		if (isHovered) {
			double dlt = 1.5;
			s1 = (int) Math.round(s1 * dlt);
			size = 2 * s1;
			((Graphics2D) g).draw(new Ellipse2D.Double(x - s1, y - s1, size, size));
		}
	}

	private void paintQualityAndPatternClass(Graphics2D g2d, NFAttributes attribute, Rectangle boundingRect) {
		if (attribute != null) {
			StringBuilder text = new StringBuilder();
			text.append(getAttributesString(attribute));
			// The label text is bottom-aligned. The area loses 5 pixels and then one line height
			// per line, and line i's baseline is placed i+1 line heights below that. With height
			// 200, line height 15 and two lines, the baselines fall at y+180 and y+195.
			Rectangle rect = new Rectangle(boundingRect.x, boundingRect.y, boundingRect.width, boundingRect.height - 5);
			if (!text.toString().isEmpty()) {
				g2d.setColor(Color.RED);
				String[] elements = text.toString().split("\n");
				int lineHeight = g2d.getFontMetrics().getHeight();
				rect.setSize(rect.width, rect.height - lineHeight * elements.length);
				for (int i = 0; i < elements.length; i++) {
					g2d.drawString(elements[i], rect.x + 5, rect.y + rect.height + lineHeight * (i + 1));
				}
			}
			NFIQQuality quality = attribute.getNFIQQuality();
			if (qualityStyle == QualityVisualStyle.STARS && quality != NFIQQuality.UNKNOWN) {
				// A quality value v gives 6−v gold stars, and the rest of the five are silver; for
				// example, v=2 gives four gold and one silver.
				int starCount = 6 - quality.getValue();

				AffineTransform t = g2d.getTransform();
				t.translate(boundingRect.x, boundingRect.y);
				Polygon s = getStarPolygon();
				Rectangle bounds = s.getBounds();
				float width = rect.width / 2;
				float height = rect.height;
				// Each star is at most 30 pixels wide, all five fit in half the label area's
				// width, and none is taller than the area. The row starts 5 pixels in from the
				// bottom-left corner. The changed transform is left in place for the caller to
				// restore.
				float scale = Math.min(height / bounds.height, Math.min(width / 5, 30f) / bounds.width);
				t.translate(5, height - bounds.height * scale - 5);
				t.scale(scale, scale);
				g2d.setTransform(t);
				for (int i = 0; i < 5; i++) {
					boolean isSilver = i + 1 > starCount;
					// Each star is shifted one unscaled star width to the right of the previous
					// one, so the stars sit edge to edge. Each gets its own gradient centered on
					// its own bounds.
					if (i > 0)
						s.translate(bounds.width, 0);
					Point2D center = new Point2D.Float(s.getBounds().x + s.getBounds().width / 2f, s.getBounds().y + s.getBounds().height / 2f);
					float radius = bounds.width / 2f;
					float[] dist = { 0.1f, 0.9f };
					Color[] colors = { isSilver ? Color.WHITE : Color.YELLOW, isSilver ? new Color(224, 224, 224) : new Color(205, 164, 0) };
					RadialGradientPaint paint = new RadialGradientPaint(center, radius, dist, colors);
					g2d.setPaint(paint);
					g2d.fillPolygon(s);
				}
			}
		}
	}

	private String getAttributesString(NFAttributes attributes) {
		// The quality line appears only in TEXT style, and the newline is added only when that
		// line is non-empty. The result can be empty, in which case no text is drawn.
		StringBuilder text = new StringBuilder();
		if (qualityStyle == QualityVisualStyle.TEXT) {
			text.append(getAttributesQualityString(attributes));
		}
		if (!text.toString().isEmpty()) {
			text.append("\n");
		}
		text.append(getAttributesPatternClassString(attributes));
		return text.toString();
	}

	private String getAttributesQualityString(NFAttributes attributes) {
		return attributes.getNFIQQuality() != NFIQQuality.UNKNOWN ? String.format("Nfiq Quality: %s", attributes.getNFIQQuality()) : "";
	}

	private String getAttributesPatternClassString(NFAttributes attributes) {
		StringBuilder text = new StringBuilder();
		// Pattern-class text needs a known class and a confidence in 1..100; anything else yields
		// an empty string.
		if (attributes.getPatternClass() != NFPatternClass.UNKNOWN && attributes.getPatternClassConfidence() > 0 && attributes.getPatternClassConfidence() <= 100) {
			text.append(String.format("Pattern class: %s", attributes.getPatternClass()));
			if (showPatternClassConfidence) {
				text.append(String.format(" (%s)", attributes.getPatternClassConfidence()));
			}
		}
		return text.toString();
	}

	@Override
	public NFrictionRidge getFinger() {
		return finger;
	}

	/**
	 * Passing the current finger again does nothing. The order matters: detach from the old
	 * finger, assign, pick the first object's template, attach, and rebuild the images before the
	 * base class is told.
	 */
	public void setFinger(NFrictionRidge finger) {
		if (this.finger != finger) {
			unsubscribeFromFingerEvents();
			this.finger = finger;
			if (this.finger != null && !this.finger.getObjects().isEmpty()) {
				record = this.finger.getObjects().get(0).getTemplate();
			} else {
				record = null;
			}
			subscribeToFingerEvents();
			updateImage();
			super.setFinger(this.finger);
		}
	}

	@Override
	public void setShownImage(ShownImage value) {
		if (value == ShownImage.ORIGINAL && getNViewImage().isEmpty() && finger != null) {
			NImage image = finger.getImage();
			getNViewImage().setImage(image, Double.compare(getScale(), 1d) != 0);
			if (image != null) {
				image.dispose();
			}
		} else if (value == ShownImage.RESULT && getNViewResultImage().isEmpty()) {
			NImage image = createResultImage();
			getNViewResultImage().setImage(image, Double.compare(getScale(), 1d) != 0);
			if (image != null) {
				image.dispose();
			}
		}
		super.setShownImage(value);
	}

	public Color getResultImageColor() {
		return resultImageColor;
	}

	/**
	 * The result image is rebuilt only if one is already shown; otherwise setShownImage builds it
	 * later with the new color.
	 */
	public void setResultImageColor(Color color) {
		Color oldColor = getResultImageColor();
		resultImageColor = color;
		firePropertyChange(RESULT_IMAGE_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			if (!getNViewResultImage().isEmpty()) {
				NImage image = createResultImage();
				getNViewResultImage().setImage(image, Double.compare(getScale(), 1d) != 0);
				if (image != null) {
					image.dispose();
				}
			}
			dataChanged();
		}
	}

	public Color getBoundingRectColor() {
		return boundingRectColor;
	}

	public void setBoundingRectColor(Color color) {
		Color oldColor = getBoundingRectColor();
		boundingRectColor = color;
		firePropertyChange(BOUNDING_RECT_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	public boolean getShowPatternClassConfidence() {
		return showPatternClassConfidence;
	}

	/**
	 * Neither this setter nor setQualityVisualStyle requests a repaint; the new value is used on
	 * the next paint.
	 */
	public void setShowPatternClassConfidence(boolean value) {
		showPatternClassConfidence = value;
	}

	public QualityVisualStyle getQualityVisualStyle() {
		return qualityStyle;
	}

	public void setQualityVisualStyle(QualityVisualStyle value) {
		qualityStyle = value;
	}

	@Override
	public void setSelectedMinutiaIndex(int value) {
		selectedDoubleCoreIndex = -1;
		onSelectedDoubleCoreIndexChanged();
		super.setSelectedMinutiaIndex(value);
	}

	@Override
	public void setSelectedCoreIndex(int value) {
		selectedDoubleCoreIndex = -1;
		onSelectedDoubleCoreIndexChanged();
		super.setSelectedCoreIndex(value);
	}

	@Override
	public void setSelectedDeltaIndex(int value) {
		selectedDoubleCoreIndex = -1;
		onSelectedDoubleCoreIndexChanged();
		super.setSelectedDeltaIndex(value);
	}

	public int getSelectedDoubleCoreIndex() {
		return selectedDoubleCoreIndex;
	}

	public void setSelectedDoubleCoreIndex(int value) {
		// The equality check must come first, because the three setters below reset
		// selectedDoubleCoreIndex to -1. Validation happens after the other selections are
		// cleared, so a throw leaves nothing selected. A non-negative index needs a finger,
		// visible singular points and selection enabled, and it must lie inside the double-core
		// list. An index below -1 is rejected as out of bounds.
		if (selectedDoubleCoreIndex == value) {
			return;
		}
		setSelectedCoreIndex(-1);
		onSelectedCoreIndexChanged();
		setSelectedDeltaIndex(-1);
		onSelectedDeltaIndexChanged();
		setSelectedMinutiaIndex(-1);
		onSelectedMinutiaIndexChanged();
		if (value != -1) {
			if (finger == null || !isShowSingularPoints() || !isAllowSelection()) {
				throw new IllegalStateException();
			} else if (value < 0 || value >= getNativeDoubleCores().size()) {
				throw new IndexOutOfBoundsException();
			}
		}
		selectedDoubleCoreIndex = value;
		onSelectedDoubleCoreIndexChanged();
	}

	@Override
	public void onMouseMove(MouseEvent e) {
		super.onMouseMove(e);

		Point pt = transformPoint(e.getPoint());

		// Hover is not updated while a tool has captured the mouse.
		if (!toolMouseCaptured && finger != null && isAllowHover()) {
			setHoveredDoubleCoreIndex(getDoubleCoreAtScreenPoint(pt.x, pt.y));
		}
	}

	/**
	 * The view point is converted to record units and compared by squared distance. The threshold
	 * is (2500/horzResolution)·(2500/vertResolution), so at 500 on both axes it is 5·5 = 25, a
	 * radius of 5 units. The first double core in list order within range wins, and -1 means none.
	 */
	public int getDoubleCoreAtScreenPoint(int x, int y) {
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = 2500f;
		float rr = 2500f / horzResolution * (2500f / vertResolution);

		List<NFDoubleCore> doubleCores = getNativeDoubleCores();
		int c = doubleCores.size();

		for (int i = 0; i != c; i++) {
			NFDoubleCore m = doubleCores.get(i);

			float dx = m.x - xx;
			float dy = m.y - yy;

			if (dx * dx + dy * dy <= rr) {
				return i;
			}
		}

		return -1;
	}

	// ******************** Double Cores ***************************************
	public void onSelectedDoubleCoreIndexChanged() {
		repaint();
	}

	public void onHoveredDoubleCoreIndexChanged() {
		repaint();
	}

}
