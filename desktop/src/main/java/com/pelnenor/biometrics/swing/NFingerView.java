/*
 * Shows one fingerprint friction ridge in a Swing view: either its original image or its binarized
 * image tinted in a chosen color, with the template's features drawn on top, plus double cores,
 * object bounding rectangles, a quality and pattern-class label and a wrong-hand warning.
 * setFinger subscribes to the ridge, to its object collection and to each attributes object in it.
 * A template change from any of them replaces the shared record field, which the getNative methods
 * hand to the base view for drawing. Edits made in the view flow back into that record through
 * setCore, setDelta and setMinutia. Double-core selection and hover are tracked here and kept
 * exclusive with the base view's minutia, core and delta selection.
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
import com.pelnenor.biometrics.NFinger;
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
import java.awt.Font;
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
import java.util.HashMap;
import java.util.List;

public class NFingerView extends NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> {

	private static final long serialVersionUID = 1L;

	private static final String KEY_POSITION_RING = "NFingerView.Position.Ring";
	private static final String KEY_POSITION_LITTLE = "NFingerView.Position.Little";
	private static final String KEY_POSITION_MIDDLE = "NFingerView.Position.Middle";
	private static final String KEY_POSITION_INDEX = "NFingerView.Position.Index";
	private static final String KEY_POSITION_LEFT_THUMB = "NFingerView.Position.LeftThumb";
	private static final String KEY_POSITION_RIGHT_THUMB = "NFingerView.Position.RightThumb";
	private static final String KEY_POSITION_LEFT_INDEX = "NFingerView.Position.LeftIndex";
	private static final String KEY_POSITION_RIGHT_INDEX = "NFingerView.Position.RightIndex";

	private static final String KEY_WRONG_HAND_WARNING = "NFingerView.WrongHandWarning";

	private static final String KEY_NFIQ_TOOL_TIP_TITLE = "NFingerView.Nfiq.ToolTipTitle";
	private static final String KEY_NFIQ_QUALITY_FORMAT = "NFingerView.Nfiq.QualityFormat";
	private static final String KEY_NFIQ_QUALITY_POOR = "NFingerView.NfiqQuality.Poor";
	private static final String KEY_NFIQ_QUALITY_FAIR = "NFingerView.NfiqQuality.Fair";
	private static final String KEY_NFIQ_QUALITY_GOOD = "NFingerView.NfiqQuality.Good";
	private static final String KEY_NFIQ_QUALITY_VERY_GOOD = "NFingerView.NfiqQuality.VeryGood";
	private static final String KEY_NFIQ_QUALITY_EXCELLENT = "NFingerView.NfiqQuality.Excellent";
	private static final String KEY_NFIQ_QUALITY_UNKNOWN = "NFingerView.NfiqQuality.Unknown";

	private static final String KEY_PATTERN_CLASS_FORMAT = "NFingerView.PatternClassFormat";
	private static final String KEY_PATTERN_CLASS_UNKNOWN = "NFingerView.PatterClass.Unknown";
	private static final String KEY_PATTERN_CLASS_PLAIN_ARCH = "NFingerView.PatterClass.PlainArch";
	private static final String KEY_PATTERN_CLASS_TENTED_ARCH = "NFingerView.PatterClass.TentedArch";
	private static final String KEY_PATTERN_CLASS_RADIAL_LOOP = "NFingerView.PatterClass.RadialLoop";
	private static final String KEY_PATTERN_CLASS_ULNAR_LOOP = "NFingerView.PatterClass.UlnarLoop";
	private static final String KEY_PATTERN_CLASS_PLAIN_WHORL = "NFingerView.PatterClass.PlainWhorl";
	private static final String KEY_PATTERN_CLASS_CENTRAL_POCKET_LOOP = "NFingerView.PatterClass.CentralPocketLoop";
	private static final String KEY_PATTERN_CLASS_DOUBLE_LOOP = "NFingerView.PatterClass.DoubleLoop";
	private static final String KEY_PATTERN_CLASS_ACCIDENTAL_WHORL = "NFingerView.PatterClass.AccidentalWhorl";
	private static final String KEY_PATTERN_CLASS_WHORL = "NFingerView.PatterClass.Whorl";
	private static final String KEY_PATTERN_CLASS_RIGHT_SLANT_LOOP = "NFingerView.PatterClass.RightSlantLoop";
	private static final String KEY_PATTERN_CLASS_LEFT_SLANT_LOOP = "NFingerView.PatterClass.SlantLoop";
	private static final String KEY_PATTERN_CLASS_SCAR = "NFingerView.PatterClass.Scar";
	private static final String KEY_PATTERN_CLASS_AMPUTATION = "NFingerView.PatterClass.Amputation";
	private static final String KEY_PATTERN_CLASS_QUALITY_FORMAT = "NFingerView.PatternClassQuality";

	public static final String RESULT_IMAGE_COLOR_CHANGED_PROPERTY = "resultImageColor";
	public static final String BOUNDING_RECT_COLOR_CHANGED_PROPERTY = "boundingRectColor";
	/**
	 * Hit radius for double cores, in record units; getDoubleCoreAtScreenPoint scales it by the
	 * record-to-view resolution ratio on each axis.
	 */
	public static final int DOUBLE_CORE_SELECT_RADIUS = 5;

	/**
	 * NONE draws no quality, TEXT adds a quality line to the label, and STARS fills five stars
	 * with gold or silver gradients.
	 */
	public enum QualityVisualStyle {
		NONE, TEXT, STARS
	}

	/**
	 * Index into getNativeDoubleCores(), or -1 when no double core is selected; drawFeatures skips
	 * this index in its first pass and paints it last with the selected color.
	 */
	private int selectedDoubleCoreIndex = -1;
	/**
	 * Index of the double core under the mouse, or -1; the core drawn at this index gets an extra
	 * outer ring.
	 */
	private int hoveredDoubleCoreIndex = -1;

	private Color resultImageColor = Color.GREEN;
	private Color boundingRectColor = Color.RED;

	/**
	 * Ridge being shown; the listeners below are attached to it and detached again only through
	 * setFinger.
	 */
	private NFrictionRidge finger;

	/**
	 * Template whose features are drawn; null makes every getNative list empty and the size
	 * methods fall back to defaults.
	 */
	private NFRecord record;

	private boolean showPatternClassConfidence = true;
	private boolean showWrongHandWarning = true;
	private QualityVisualStyle qualityStyle = QualityVisualStyle.STARS;

	// ==========================================================================
	// Private instance fields
	// ==========================================================================

	private final List<NFAttributes> monitoredAttributes = new ArrayList<NFAttributes>();

	// ==========================================================================
	// Class constructors
	// ==========================================================================

	public NFingerView() {
		super();
		// Fills the default texts before anything can call getString during painting.
		initializeStrings();

	}

	// ==========================================================================
	// Private instance event handlers
	// ==========================================================================

	private final PropertyChangeListener fingerPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Both image kinds are rebuilt by updateImage, so a change to either one refreshes
			// whichever image is currently shown.
			if ("Image".equals(evt.getPropertyName()) || "BinarizedImage".equals(evt.getPropertyName())) {
				updateImage();

				dataChanged();
			}
		}

	};

	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		@Override
		public void collectionChanged(NCollectionChangeEvent e) {

			// RESET gives no list of old items, so every tracked attributes object is detached and
			// the record is dropped. ADD only subscribes; the record is not set until an added
			// object fires a Template change.
			if (e.getAction() == NCollectionChangedAction.RESET) {
				for (NFAttributes item : monitoredAttributes) {
					item.removePropertyChangeListener(attributesPropertyChange);
				}
				monitoredAttributes.clear();
				record = null;
			} else if (e.getAction() == NCollectionChangedAction.ADD) {
				for (Object oitem : e.getNewItems()) {
					NFAttributes item = (NFAttributes) oitem;
					monitoredAttributes.add(item);
					item.addPropertyChangeListener(attributesPropertyChange);
				}
			} else if (e.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object oitem : e.getOldItems()) {
					NFAttributes item = (NFAttributes) oitem;
					monitoredAttributes.remove(item);
					item.removePropertyChangeListener(attributesPropertyChange);
				}
				// The removed object may have owned the record, so features are cleared until
				// another template arrives.
				record = null;
			}
			repaint();
		}
	};

	private final PropertyChangeListener attributesPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Template".equals(evt.getPropertyName())) {
				// Whichever attributes object last reports a new template becomes the source of
				// the drawn features.
				record = ((NFAttributes) evt.getSource()).getTemplate();
				dataChanged();
			} else if ("BoundingRect".equals(evt.getPropertyName()) || "Rotation".equals(evt.getPropertyName())) {
				repaint();
			}
		}
	};

	// ==========================================================================
	// Private instance methods
	// ==========================================================================

	private void initializeStrings() {
		// Defaults go into the base view's string map, which getString reads; the keys let callers
		// swap in other texts.
		HashMap<String, String> strings = getStringsHashMap();

		strings.put(KEY_POSITION_RING, "Ring");
		strings.put(KEY_POSITION_LITTLE, "Little");
		strings.put(KEY_POSITION_MIDDLE, "Middle");
		strings.put(KEY_POSITION_INDEX, "Index");
		strings.put(KEY_POSITION_LEFT_THUMB, "Left Thumb");
		strings.put(KEY_POSITION_RIGHT_THUMB, "Right Thumb");
		strings.put(KEY_POSITION_RIGHT_INDEX, "Right Index");
		strings.put(KEY_POSITION_LEFT_INDEX, "Left Index");

		strings.put(KEY_WRONG_HAND_WARNING, "WARNING: Possibly wrong hand");

		strings.put(KEY_NFIQ_TOOL_TIP_TITLE, "Nfiq quality:");
		strings.put(KEY_NFIQ_QUALITY_FORMAT, "Nfiq quality: %1s");
		strings.put(KEY_NFIQ_QUALITY_POOR, "Poor");
		strings.put(KEY_NFIQ_QUALITY_FAIR, "Fair");
		strings.put(KEY_NFIQ_QUALITY_GOOD, "Good");
		strings.put(KEY_NFIQ_QUALITY_VERY_GOOD, "Very Good");
		strings.put(KEY_NFIQ_QUALITY_EXCELLENT, "Excellent");
		strings.put(KEY_NFIQ_QUALITY_UNKNOWN, "Unknown");

		strings.put(KEY_PATTERN_CLASS_FORMAT, "Pattern class: %1s");
		strings.put(KEY_PATTERN_CLASS_UNKNOWN, "Unknown");
		strings.put(KEY_PATTERN_CLASS_PLAIN_ARCH, "Plain Arch");
		strings.put(KEY_PATTERN_CLASS_TENTED_ARCH, "Tented Arch");
		strings.put(KEY_PATTERN_CLASS_RADIAL_LOOP, "Radial Loop");
		strings.put(KEY_PATTERN_CLASS_ULNAR_LOOP, "Ulnar Loop");
		strings.put(KEY_PATTERN_CLASS_PLAIN_WHORL, "Plain Whorl");
		strings.put(KEY_PATTERN_CLASS_CENTRAL_POCKET_LOOP, "Central Pocket Loop");
		strings.put(KEY_PATTERN_CLASS_DOUBLE_LOOP, "Double Loop");
		strings.put(KEY_PATTERN_CLASS_ACCIDENTAL_WHORL, "Accidental Whorl");
		strings.put(KEY_PATTERN_CLASS_WHORL, "Whorl");
		strings.put(KEY_PATTERN_CLASS_RIGHT_SLANT_LOOP, "Right Slant Loop");
		strings.put(KEY_PATTERN_CLASS_LEFT_SLANT_LOOP, "Slant Loop");
		strings.put(KEY_PATTERN_CLASS_SCAR, "Scar");
		strings.put(KEY_PATTERN_CLASS_AMPUTATION, "Amputation");
		strings.put(KEY_PATTERN_CLASS_QUALITY_FORMAT, " (%1s)");
	}

	/**
	 * Builds the tinted result image. The binarized image is copied to 8-bit grayscale with the
	 * same stride and wrapped so that dark pixels take the result color darkened by 25 per channel
	 * (floored at 0) and light pixels become white. For example, GREEN (0,255,0) gives (0,230,0).
	 * The intermediate images are disposed here. The returned image is passed to a view and then
	 * disposed by the caller. Returns null when there is no ridge or no binarized image.
	 */
	private NImage createResultImage() {
		NImage processedImage = finger != null ? finger.getBinarizedImage() : null;
		if (processedImage == null)
			return null;
		NImage grayImage = NImage.fromImage(NPixelFormat.GRAYSCALE_8U, processedImage.getStride(), processedImage);
		processedImage.dispose();
		NImage resultImage = NImages.getGrayscaleColorWrapper(grayImage, new NRGB(
				Math.max(resultImageColor.getRed() - 25, 0),
				Math.max(resultImageColor.getGreen() - 25, 0),
				Math.max(resultImageColor.getBlue() - 25, 0)),
				new NRGB(255, 255, 255));
		grayImage.dispose();
		return resultImage;
	}

	/**
	 * Also subscribes to the objects already present, because the collection listener only sees
	 * later ADD events.
	 */
	private void subscribeToFingerEvents() {
		if (finger != null) {
			finger.addPropertyChangeListener(fingerPropertyChange);

			finger.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			for (NFAttributes item : finger.getObjects().toArray()) {
				monitoredAttributes.add(item);
				item.addPropertyChangeListener(attributesPropertyChange);
			}
		}
	}

	/**
	 * Must run while finger still holds the old ridge, since it detaches from that ridge's
	 * collection.
	 */
	private void unsubscribeFromFingerEvents() {
		if (finger != null) {
			finger.removePropertyChangeListener(fingerPropertyChange);

			finger.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			for (NFAttributes item : monitoredAttributes) {
				item.removePropertyChangeListener(attributesPropertyChange);
			}
			monitoredAttributes.clear();
		}
	}

	/**
	 * Star outline used by paintQualityAndPatternClass, as integer points in a box 300 wide (x 0
	 * to 300) and 285 high (y 16 to 301). The last point repeats the first to close the outline.
	 * Callers scale it and shift it by its own width to lay out a row of stars.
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

	// ==========================================================================
	// Internal instance methods
	// ==========================================================================

	void updateImage() {
		// Only one image view holds an image at a time; the other is cleared so a stale picture
		// cannot show after a switch. Any mode other than ORIGINAL, or a null ridge, falls to the
		// result branch, which sets null when createResultImage has nothing.
		if (getShownImage() == ShownImage.ORIGINAL && finger != null) {
			NImage image = finger.getImage();
			getNViewImage().setImage(image);
			// The view is given the image and the local handle is released right away, as every
			// image setter in this class does.
			if (image != null) {
				image.dispose();
			}
			getNViewResultImage().setImage((Image) null);
		} else {
			getNViewImage().setImage((Image) null);
			NImage image = createResultImage();
			getNViewResultImage().setImage(image);
			if (image != null) {
				image.dispose();
			}
		}
	}

	// ==========================================================================
	// Overriden instance properties
	// ==========================================================================

	@Override
	protected List<NFCore> getNativeCores() {
		if (record == null) {
			return Collections.emptyList();
		}
		return record.getCores();
	}

	@Override
	protected List<NFDelta> getNativeDeltas() {
		if (record == null) {
			return Collections.emptyList();
		}
		return record.getDeltas();
	}

	@Override
	protected List<NFMinutia> getNativeMinutiae() {
		if (record == null) {
			return Collections.emptyList();
		}
		return record.getMinutiae();
	}

	@Override
	protected List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		if (record == null) {
			return Collections.emptyList();
		}
		return record.getMinutiaeNeighbors();
	}


	protected List<NFDoubleCore> getNativeDoubleCores() {
		if (record == null) {
			return Collections.emptyList();
		}
		return record.getDoubleCores();
	}

	@Override
	protected int getNativeHorzResolution() {
		if (record == null) {
			// With no record, 500 is used on both axes so the scale math still has a nonzero
			// resolution.
			return 500;
		}
		// A rotation by an odd number of quarter turns swaps the axes, so horizontal and vertical
		// resolution trade places. The width and height methods below do the same swap.
		if (isOddQuadrantRotate()) {
			return record.getVertResolution();
		}
		return record.getHorzResolution();
	}

	@Override
	protected int getNativeVertResolution() {
		if (record == null) {
			return 500;
		}
		if (isOddQuadrantRotate()) {
			return record.getHorzResolution();
		}
		return record.getVertResolution();
	}

	@Override
	protected int getNativeWidth() {
		if (record == null) {
			return 0;
		}
		if (isOddQuadrantRotate()) {
			return record.getHeight();
		}
		return record.getWidth();
	}

	@Override
	protected int getNativeHeight() {
		if (record == null) {
			return 0;
		}
		if (isOddQuadrantRotate()) {
			return record.getWidth();
		}
		return record.getHeight();
	}

	// ==========================================================================
	// Overriden instance methods
	// ==========================================================================

	@Override
	protected NFingerViewBase.MinutiaNeighbor[] convertMinutiaNeighbors(NFMinutiaNeighbor[] nbs) {
		// Neighbor ridge counts are masked to their low eight bits, so the value lies in 0 to 255
		// and a stored byte of -1 becomes 255.
		NFingerViewBase.MinutiaNeighbor[] results = new NFingerViewBase.MinutiaNeighbor[nbs.length];
		int index = 0;
		for (NFMinutiaNeighbor nb : nbs) {
			results[index++] = new MinutiaNeighbor(nb.index, nb.ridgeCount & 0xFF);
		}
		return results;
	}

	@Override
	protected NFingerViewBase.MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor nb) {
		return new NFingerViewBase.MinutiaNeighbor(nb.index, nb.ridgeCount & 0xFF);
	}

	@Override
	protected NFingerViewBase.Core convertToCore(NFCore core) {
		// Passes both the converted angle from getAngle() and the raw stored angle field, so the
		// base view can write either one back.
		return new Core(core.x, core.y, core.getAngle(), core.angle);
	}

	@Override
	protected NFingerViewBase.Delta convertToDelta(NFDelta delta) {
		return new Delta(delta.x, delta.y, delta.getAngle1(), delta.getAngle2(), delta.getAngle3(), delta.angle1,
				delta.angle2, delta.angle3);
	}

	@Override
	protected NFingerViewBase.Minutia convertToMinutia(NFMinutia minutia) {
		// A minutia is flagged true only for BIFURCATION; every other type is passed as false.
		return new Minutia(minutia.x, minutia.y, minutia.getAngle(), minutia.angle,
				NFMinutiaType.BIFURCATION.equals(minutia.type));
	}

	@Override
	protected void setCore(int index, NFingerViewBase.Core core) {
		// Reads the stored item, overwrites its fields and stores it back. This needs a non-null
		// record and a valid index, and the coordinates are cast to short, which keeps only their
		// low 16 bits.
		NFCore c = record.getCores().get(index);
		c.angle = core.getRawAngle();
		c.setAngle(core.getAngle());
		c.x = (short) core.getX();
		c.y = (short) core.getY();
		record.getCores().set(index, c);
	}

	@Override
	protected void setDelta(int index, NFingerViewBase.Delta delta) {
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
	protected void setMinutia(int index, NFingerViewBase.Minutia minutia) {
		NFMinutia m = record.getMinutiae().get(index);
		m.x = (short) minutia.getX();
		m.y = (short) minutia.getY();
		// The raw angle is cast to byte, which keeps only its low eight bits; setAngle then stores
		// the converted angle.
		m.angle = (byte) minutia.getRawAngle();
		m.setAngle(minutia.getAngle());
		record.getMinutiae().set(index, m);
	}

	public int getHoveredDoubleCoreIndex() {
		return hoveredDoubleCoreIndex;
	}

	/**
	 * Repaints only on a real change, so mouse moves within the same core cost nothing.
	 */
	protected void setHoveredDoubleCoreIndex(int value) {
		if (hoveredDoubleCoreIndex == value) {
			return;
		}

		hoveredDoubleCoreIndex = value;

		onHoveredDoubleCoreIndexChanged();
	}

	@Override
	protected void resetSelectionIndexes() {
		// The base view clears its own selections first; this then clears the double-core
		// selection and hover, which the base view does not know about.
		super.resetSelectionIndexes();
		selectedDoubleCoreIndex = -1;
		onSelectedDoubleCoreIndexChanged();
		setHoveredDoubleCoreIndex(-1);
	}

	@Override
	protected boolean selectFeature(Point pt) {
		// Minutiae, cores and deltas take priority; a double core is tried only when the base view
		// found nothing at the point.
		if (super.selectFeature(pt)) {
			return true;
		}

		if (isAllowSelection()) {
			// With singular points hidden, -1 is passed, which clears any double-core selection
			// instead of picking an invisible one.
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
		// The first pass draws every unselected double core; the selected one is drawn afterwards
		// with its own color so it appears on top.
		if (record != null) {
			List<NFDoubleCore> doubleCores = getNativeDoubleCores();
			if (isShowSingularPoints() && doubleCores != null) {
				int doubleCoreCount = doubleCores.size();
				g.setColor(getSingularPointColor());
				((Graphics2D) g).setStroke(new BasicStroke(2.0f));
				for (int i = 0; i < doubleCoreCount; ++i) {
					if (i != selectedDoubleCoreIndex) {
						drawDoubleCore(doubleCores.get(i), g, i == hoveredDoubleCoreIndex);
					}
				}
			}
			if (isShowSingularPoints() && selectedDoubleCoreIndex != -1 && doubleCores != null) {
				g.setColor(getSelectedSingularPointColor());
				((Graphics2D) g).setStroke(new BasicStroke(2.0f));
				drawDoubleCore(doubleCores.get(selectedDoubleCoreIndex), g,
						selectedDoubleCoreIndex == hoveredDoubleCoreIndex);
			}
		}

		Graphics2D g2d = (Graphics2D) g;
		if (finger != null) {
			boolean painted = false;
			// Each object's bounding rectangle is drawn in a copy of the current transform,
			// rotated by (90 - rotation) degrees about the rectangle's centre. A rotation of 90
			// leaves the rectangle upright and a rotation of 0 turns it a quarter turn. The old
			// transform is restored after each object, because paintQualityAndPatternClass changes
			// the transform when it draws stars.
			NFAttributes[] attributes = finger.getObjects().toArray(new NFAttributes[finger.getObjects().size()]);
			for (NFAttributes attribute : attributes) {
				java.awt.Rectangle rect = attribute.getBoundingRect();
				float rotation = attribute.getRotation();
				// Rectangles of zero size are skipped
				if (rect.width == 0 || rect.height == 0)
					continue;
				AffineTransform oldTransform = g2d.getTransform();
				AffineTransform transform = (AffineTransform) oldTransform.clone();
				transform.rotate(Math.toRadians(90 - rotation), rect.getCenterX(), rect.getCenterY());
				g2d.setTransform(transform);
				g2d.setColor(boundingRectColor);
				g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
				paintQualityAndPatternClass(g2d, attribute, rect);
				g2d.setTransform(oldTransform);
				painted = true;
			}

			// When no rectangle could be drawn and there is just one object, its label and stars
			// are placed against the whole view instead.
			if (!painted && attributes.length == 1) {
				AffineTransform oldTransform = g2d.getTransform();
				NFAttributes attribute = attributes[0];
				java.awt.Rectangle rect = new java.awt.Rectangle(0, 0, (int) width, (int) height);
				paintQualityAndPatternClass(g2d, attribute, rect);
				g2d.setTransform(oldTransform);
			}

			if (showWrongHandWarning && finger instanceof NFinger) {
				NFinger currentFinger = (NFinger) finger;
				if (currentFinger.getWrongHandWarning()) {
					NImage image = finger.getImage();
					// Font size and offsets scale with 900 divided by the image width and the
					// current zoom. For example, an image 450 pixels wide at zoom 1 gives a factor
					// of 2, a 40-point font and text at (20, 40). Without an image, the component
					// width is used.
					int width = image != null ? image.getWidth() : getWidth();
					double scale = 900.0 / width / getScale();
					g2d.setFont(new Font("Arial", Font.PLAIN, (int) Math.round(20.0 * scale)));
					g2d.setColor(Color.orange);
					g2d.drawString(getString(KEY_WRONG_HAND_WARNING), (int) Math.round(10.0 * scale),
							(int) Math.round(20.0 * scale));
				}
			}
		}
	}

	/**
	 * Core coordinates are converted from record units to view units. A 10-unit circle (diameter
	 * 20) is always drawn; when hovered, a second circle of radius round(10 * 1.5) = 15 (diameter
	 * 30) is added.
	 */
	protected void drawDoubleCore(NFDoubleCore core, Graphics g, boolean isHovered) {
		final float s = 10.0f;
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

	private void paintQualityAndPatternClass(Graphics2D g2d, NFAttributes attribute, java.awt.Rectangle rect) {
		if (attribute != null) {
			StringBuilder text = new StringBuilder();
			text.append(getAttributesString(attribute));

			// The text block sits at the bottom of the rectangle. Its height is cut by 5 and then
			// by one line height per line, and line i is drawn one line lower each time. For
			// example, with height 200, line height 15 and two lines, the area becomes 165 high
			// and the baselines fall at y+180 and y+195, so the last line ends 5 above the bottom.
			java.awt.Rectangle textLocation = new java.awt.Rectangle(rect.x, rect.y, rect.width, rect.height - 5);

			if (!text.toString().isEmpty()) {
				g2d.setColor(Color.RED);
				String[] elements = text.toString().split("\n");
				int lineHeight = g2d.getFontMetrics().getHeight();
				textLocation.setSize(textLocation.width, textLocation.height - (lineHeight * elements.length));

				for (int i = 0; i < elements.length; i++) {
					g2d.drawString(elements[i], textLocation.x + 5, textLocation.y + textLocation.height
							+ (lineHeight * (1 + i)));
				}
			}

			NFIQQuality quality = attribute.getNFIQQuality();
			if (qualityStyle == QualityVisualStyle.STARS && quality != NFIQQuality.UNKNOWN) {
				// The star count falls as the quality value rises: a value of 2 gives 4 gold stars
				// and 1 silver star. Star index i turns silver once i+1 exceeds that count.
				int starCount = 6 - quality.getValue();

				// This changes the transform on the graphics context and does not restore it;
				// drawFeatures puts the old transform back after the call.
				AffineTransform transform = g2d.getTransform();
				transform.translate(rect.x, rect.y);

				Polygon star = getStarPolygon();
				java.awt.Rectangle bounds = star.getBounds();

				float width = textLocation.width / 2;
				float height = textLocation.height;
				// The scale fits one star into the text area's height and into the smaller of one
				// fifth of half the width or 30 pixels. For example, a 400-wide, 165-high area
				// gives min(165/285, 30/300) = 0.1, so each star is about 30 wide. The row is
				// anchored 5 units from the left and bottom edges.
				float scale = Math.min(height / bounds.height, Math.min(width / 5, 30) / bounds.width);
				transform.translate(5.0, height - bounds.height * scale - 5);
				transform.scale(scale, scale);

				g2d.setTransform(transform);

				for (int i = 0; i < 5; i++) {
					boolean isSilver = i + 1 > starCount;

					if (i > 0) {
						// Each star after the first is shifted by one unscaled star width, so the
						// five touch side by side.
						star.translate(bounds.width, 0);
					}

					Point2D center = new Point2D.Float(star.getBounds().x + star.getBounds().width / 2f, star
							.getBounds().y + star.getBounds().height / 2f);
					float radius = bounds.width / 2f;
					float[] dist = { 0.1f, 0.9f };
					Color[] colors = { isSilver ? Color.white : Color.yellow,
							isSilver ? new Color(224, 224, 224) : new Color(205, 164, 0) };
					RadialGradientPaint paint = new RadialGradientPaint(center, radius, dist, colors);

					g2d.setPaint(paint);
					g2d.fillPolygon(star);
				}
			}
		}
	}

	/**
	 * A quality line is added only in TEXT style and only when non-empty, and it is followed by a
	 * newline. The pattern-class text follows, so an unknown quality leaves a single line.
	 */
	private String getAttributesString(NFAttributes attribute) {
		StringBuilder text = new StringBuilder();
		if (qualityStyle == QualityVisualStyle.TEXT)
			text.append(getAttributesQualityString(attribute));
		if (!text.toString().isEmpty())
			text.append("\n");
		text.append(getAttributesPatternClassString(attribute));
		return text.toString();
	}

	private String getAttributesQualityString(NFAttributes attribute) {
		String format = getString(KEY_NFIQ_QUALITY_FORMAT);
		String arg = null;
		switch (attribute.getNFIQQuality()) {
		case POOR:
			arg = getString(KEY_NFIQ_QUALITY_POOR);
			break;
		case FAIR:
			arg = getString(KEY_NFIQ_QUALITY_FAIR);
			break;
		case GOOD:
			arg = getString(KEY_NFIQ_QUALITY_GOOD);
			break;
		case VERY_GOOD:
			arg = getString(KEY_NFIQ_QUALITY_VERY_GOOD);
			break;
		case EXCELLENT:
			arg = getString(KEY_NFIQ_QUALITY_EXCELLENT);
			break;
		case UNKNOWN:
			arg = getString(KEY_NFIQ_QUALITY_UNKNOWN);
			break;
		}
		// UNKNOWN maps to a string above, but an unknown quality still yields an empty result, so
		// no quality line is shown for it.
		return attribute.getNFIQQuality() != NFIQQuality.UNKNOWN ? String.format(format, arg) : "";
	}

	private String getAttributesPatternClassString(NFAttributes attribute) {
		String format = getString(KEY_PATTERN_CLASS_FORMAT);
		String arg = null;
		StringBuilder text = new StringBuilder();
		switch (attribute.getPatternClass()) {
		case UNKNOWN:
			arg = getString(KEY_PATTERN_CLASS_UNKNOWN);
			break;
		case PLAIN_ARCH:
			arg = getString(KEY_PATTERN_CLASS_PLAIN_ARCH);
			break;
		case TENTED_ARCH:
			arg = getString(KEY_PATTERN_CLASS_TENTED_ARCH);
			break;
		case RADIAL_LOOP:
			arg = getString(KEY_PATTERN_CLASS_RADIAL_LOOP);
			break;
		case ULNAR_LOOP:
			arg = getString(KEY_PATTERN_CLASS_ULNAR_LOOP);
			break;
		case PLAIN_WHORL:
			arg = getString(KEY_PATTERN_CLASS_PLAIN_WHORL);
			break;
		case CENTRAL_POCKET_LOOP:
			arg = getString(KEY_PATTERN_CLASS_CENTRAL_POCKET_LOOP);
			break;
		case DOUBLE_LOOP:
			arg = getString(KEY_PATTERN_CLASS_DOUBLE_LOOP);
			break;
		case ACCIDENTAL_WHORL:
			arg = getString(KEY_PATTERN_CLASS_ACCIDENTAL_WHORL);
			break;
		case WHORL:
			arg = getString(KEY_PATTERN_CLASS_WHORL);
			break;
		case RIGHT_SLANT_LOOP:
			arg = getString(KEY_PATTERN_CLASS_RIGHT_SLANT_LOOP);
			break;
		case LEFT_SLANT_LOOP:
			arg = getString(KEY_PATTERN_CLASS_LEFT_SLANT_LOOP);
			break;
		case SCAR:
			arg = getString(KEY_PATTERN_CLASS_SCAR);
			break;
		case AMPUTATION:
			arg = getString(KEY_PATTERN_CLASS_AMPUTATION);
			break;
		}

		// A label appears only for a known class with a confidence from 1 to 100. A confidence of
		// 87 with the display enabled appends " (87)" after the class name. In all other cases the
		// result is empty.
		if (attribute.getPatternClass() != NFPatternClass.UNKNOWN && attribute.getPatternClassConfidence() > 0
				&& attribute.getPatternClassConfidence() <= 100) {
			text.append(String.format(format, arg));
			if (showPatternClassConfidence) {
				text.append(String.format(getString(KEY_PATTERN_CLASS_QUALITY_FORMAT),
						attribute.getPatternClassConfidence()));
			}
		}
		return text.toString();
	}

	// ==========================================================================
	// Public instance properties
	// ==========================================================================

	@Override
	public NFrictionRidge getFinger() {
		return finger;
	}

	public void setFinger(NFrictionRidge value) {
		// Order matters here. Unsubscribing needs the old ridge still in the field. The record is
		// taken from the first object's template, so features show before any Template event. The
		// image is refreshed before the base view is told about the new ridge.
		if (finger != value) {
			unsubscribeFromFingerEvents();

			finger = value;
			if (finger != null && !finger.getObjects().isEmpty())
				this.record = finger.getObjects().get(0).getTemplate();
			else
				this.record = null;

			subscribeToFingerEvents();

			updateImage();

			super.setFinger(finger);
		}
	}

	@Override
	public void setShownImage(ShownImage value) {
		// Each image is built only when its view is still empty. A view that was already filled is
		// reused, and is refreshed only by updateImage or a color change.
		if (value == ShownImage.ORIGINAL && getNViewImage().isEmpty() && finger != null) {
			NImage image = finger.getImage();
			getNViewImage().setImage(image);
			if (image != null) {
				image.dispose();
			}
		} else if (value == ShownImage.RESULT && getNViewResultImage().isEmpty()) {
			NImage image = createResultImage();
			getNViewResultImage().setImage(image);
			if (image != null) {
				image.dispose();
			}
		}

		super.setShownImage(value);
	}

	public Color getResultImageColor() {
		return resultImageColor;
	}

	public void setResultImageColor(Color color) {
		Color oldColor = getResultImageColor();
		this.resultImageColor = color;
		// The event fires before the equality check. The result image is rebuilt only when it is
		// already loaded; otherwise setShownImage builds it later with the new color.
		this.firePropertyChange(RESULT_IMAGE_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			if (!getNViewResultImage().isEmpty()) {
				NImage image = createResultImage();
				getNViewResultImage().setImage(image);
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
		this.boundingRectColor = color;
		this.firePropertyChange(BOUNDING_RECT_COLOR_CHANGED_PROPERTY, oldColor, color);
		if (!oldColor.equals(color)) {
			dataChanged();
		}
	}

	public boolean getShowPatternClassConfidence() {
		return showPatternClassConfidence;
	}

	/**
	 * This and the two setters below do not repaint; the change appears on the next paint.
	 */
	public void setShowPatternClassConfidence(boolean value) {
		showPatternClassConfidence = value;
	}

	public boolean getShowWrongHandWarning() {
		return showWrongHandWarning;
	}

	public void setShowWrongHandWarning(boolean value) {
		showWrongHandWarning = value;
	}

	public QualityVisualStyle getQualityVisualStyle() {
		return qualityStyle;
	}

	public void setQualityVisualStyle(QualityVisualStyle value) {
		qualityStyle = value;
	}

	@Override
	public void setSelectedMinutiaIndex(int value) {
		// Choosing a minutia, core or delta drops any double-core selection, which keeps the two
		// kinds of selection exclusive.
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
		if (selectedDoubleCoreIndex == value) {
			return;
		}

		// Clears all base selections first; each of those setters also resets
		// selectedDoubleCoreIndex, so the new value has to be stored after them. Any index other
		// than -1 requires a ridge, visible singular points and selection enabled, and must lie
		// within the double-core list; otherwise an exception is thrown after the other selections
		// have already been cleared.
		setSelectedCoreIndex(-1);
		onSelectedCoreIndexChanged();
		setSelectedDeltaIndex(-1);
		onSelectedDeltaIndexChanged();
		setSelectedMinutiaIndex(-1);
		onSelectedMinutiaIndexChanged();
		if (value != -1) {
			if (finger == null || !isShowSingularPoints() || !isAllowSelection()) {
				throw new IllegalStateException();
			}
			if (value < 0 || value >= getNativeDoubleCores().size()) {
				throw new IndexOutOfBoundsException();
			}
		}

		selectedDoubleCoreIndex = value;

		onSelectedDoubleCoreIndexChanged();
	}

	// ==========================================================================
	// Public instance event methods
	// ==========================================================================

	@Override
	public void onMouseMove(MouseEvent e) {
		super.onMouseMove(e);

		Point pt = transformPoint(e.getPoint());
		// Hover is not updated while a tool holds the mouse, so a drag in progress does not change
		// the hovered core.
		if (!toolMouseCaptured) {
			if (finger != null) {
				if (isAllowHover()) {
					setHoveredDoubleCoreIndex(getDoubleCoreAtScreenPoint(pt.x, pt.y));
				}
			}
		}
	}

	/**
	 * Converts the view point to record units and compares squared distances against the select
	 * radius scaled separately on each axis. When record and view resolution match, the limit is
	 * 25, a radius of 5 units. The first matching core in list order wins; -1 means none.
	 */
	public int getDoubleCoreAtScreenPoint(int x, int y) {
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		float tmp = DOUBLE_CORE_SELECT_RADIUS * RESOLUTION;
		float rr = tmp / horzResolution * (tmp / vertResolution);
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

	public void onSelectedDoubleCoreIndexChanged() {
		repaint();
	}

	public void onHoveredDoubleCoreIndexChanged() {
		repaint();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Passing null detaches every listener from the ridge and its objects and clears the
		// images.
		setFinger(null);
	}
}
