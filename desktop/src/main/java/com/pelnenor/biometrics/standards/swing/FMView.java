/*
 * Displays one finger view of a fingerprint minutiae record and lets the base view edit it. The
 * base class reads minutiae, cores, deltas and ridge-count neighbors through the getNative and
 * convertTo methods, and the set methods write its edits back into the record's own objects. The
 * record's standard is cached when the template is set, and every conversion and calculateGradus
 * use it to choose between the ANSI and ISO angle accessors. Drawing puts an optional feature-area
 * rectangle under the inherited features. When a view carries both four- and eight-neighbor ridge
 * counts, it also highlights the selected minutia's four neighbors, and the tooltip reports their
 * ridge counts on hover.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.BDIFFPMinutiaNeighbor;
import com.pelnenor.biometrics.standards.BDIFFPMinutiaType;
import com.pelnenor.biometrics.standards.BDIFStandard;
import com.pelnenor.biometrics.standards.BDIFTypes;
import com.pelnenor.biometrics.standards.FMRCore;
import com.pelnenor.biometrics.standards.FMRDelta;
import com.pelnenor.biometrics.standards.FMRFingerView;
import com.pelnenor.biometrics.standards.FMRMinutia;
import com.pelnenor.biometrics.standards.FMRecord;
import com.pelnenor.biometrics.swing.NFingerViewBase;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Collections;
import java.util.List;

public final class FMView extends NFingerViewBase<FMRMinutia, FMRCore, FMRDelta, BDIFFPMinutiaNeighbor> {

	private static final long serialVersionUID = 6771553111255283084L;
	public static final String IMAGE_CHANGED_PROPERTY = "image";
	public static final String RESULT_IMAGE_CHANGED_PROPERTY = "resultImage";

	/**
	 * Fill color for the feature-area rectangle; light gray until setFeatureAreaColor changes it.
	 */
	private Color color = Color.LIGHT_GRAY;
	private boolean drawFeatureArea = true;
	/**
	 * Record being shown; while null nothing is drawn and every native size and resolution reads
	 * as 0.
	 */
	private FMRFingerView fmrFingerViewTemplate;
	/**
	 * Standard of the owning record, set in setTemplate and kept when the template becomes null;
	 * anything but ANSI goes down the ISO branches.
	 */
	private BDIFStandard standard;

	public FMView() {
		setClockWise(true);
	}

	/**
	 * Fills the rectangle from the origin to the native width and height, so it covers the whole
	 * record area before the base draws features on top of it.
	 */
	private void drawFeatureAreaInternal(Graphics g) {
		int x = getNativeWidth();
		int y = getNativeHeight();
		int[] xPoints = { 0, x, x, 0 };
		int[] yPoints = { 0, 0, y, y };

		g.setColor(getFeatureAreaColor());
		g.fillPolygon(xPoints, yPoints, 4);
	}

	@Override
	protected int getNativeWidth() {
		if (fmrFingerViewTemplate != null) {
			// The finger view's own size is used only when its version compares to ISO 2.0 with a
			// result of exactly 1; for any other result, including equal versions, the owning
			// record's size is used.
			return fmrFingerViewTemplate.getVersion().compareTo(FMRecord.VERSION_ISO_20) == 1 ? fmrFingerViewTemplate.getSizeX()
					: fmrFingerViewTemplate.getOwner().getSizeX();
		} else {
			return 0;
		}
	}

	@Override
	protected int getNativeHeight() {
		if (fmrFingerViewTemplate != null) {
			return fmrFingerViewTemplate.getVersion().compareTo(FMRecord.VERSION_ISO_20) == 1 ? fmrFingerViewTemplate.getSizeY()
					: fmrFingerViewTemplate.getOwner().getSizeY();
		} else {
			return 0;
		}
	}

	@Override
	protected int getNativeHorzResolution() {
		// Resolution is fixed at 500 whenever a template is set, whatever the record holds.
		return fmrFingerViewTemplate != null ? 500 : 0;
	}

	@Override
	protected int getNativeVertResolution() {
		return fmrFingerViewTemplate != null ? 500 : 0;
	}

	@Override
	protected List<FMRMinutia> getNativeMinutiae() {
		// Reads the template without a null check, so the base must call this and the other list
		// getters only while a template is set.
		return fmrFingerViewTemplate.getMinutiae();
	}

	@Override
	protected List<BDIFFPMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		// Eight-neighbor ridge counts win when both kinds are present; with neither, an empty list
		// means there is no neighbor data.
		if (fmrFingerViewTemplate.isHasEightNeighborRidgeCounts()) {
			return fmrFingerViewTemplate.getMinutiaeEightNeighbors();
		} else if (fmrFingerViewTemplate.isHasFourNeighborRidgeCounts()) {
			return fmrFingerViewTemplate.getMinutiaeFourNeighbors();
		}
		return Collections.emptyList();
	}

	@Override
	protected List<FMRCore> getNativeCores() {
		return fmrFingerViewTemplate.getCores();
	}

	@Override
	protected List<FMRDelta> getNativeDeltas() {
		return fmrFingerViewTemplate.getDeltas();
	}

	@Override
	protected void setMinutia(int index, Minutia minutia) {
		FMRMinutia fmrMinutia = fmrFingerViewTemplate.getMinutiae().get(index);
		// Coordinates are narrowed to short and the raw angle to byte, so values outside those
		// ranges wrap; the angle is then also stored through the accessor for the record's own
		// standard.
		fmrMinutia.x = (short) minutia.getX();
		fmrMinutia.y = (short) minutia.getY();
		fmrMinutia.angle = (byte) minutia.getRawAngle();
		if (standard == BDIFStandard.ANSI) {
			fmrMinutia.setAnsiAngle(minutia.getAngle());
		} else {
			fmrMinutia.setIsoAngle(minutia.getAngle());
		}
		// Writes the same object back into its slot, keeping the list's order and size.
		fmrFingerViewTemplate.getMinutiae().set(index, fmrMinutia);
	}

	@Override
	protected void setCore(int index, Core core) {
		FMRCore fmrCore = fmrFingerViewTemplate.getCores().get(index);
		fmrCore.y = (short) core.getY();
		fmrCore.x = (short) core.getX();
		fmrCore.angle = core.getRawAngle();
		if (standard == BDIFStandard.ANSI) {
			fmrCore.setAnsiAngle(core.getAngle());
		} else {
			fmrCore.setIsoAngle(core.getAngle());
		}

		fmrFingerViewTemplate.getCores().set(index, fmrCore);
	}

	@Override
	protected void setDelta(int index, Delta delta) {
		FMRDelta fmrDelta = fmrFingerViewTemplate.getDeltas().get(index);
		fmrDelta.x = (short) delta.getX();
		fmrDelta.y = (short) delta.getY();
		fmrDelta.angle1 = delta.getRawAngle1();
		fmrDelta.angle2 = delta.getRawAngle2();
		fmrDelta.angle3 = delta.getRawAngle3();
		if (standard == BDIFStandard.ANSI) {
			fmrDelta.setAnsiAngle1(delta.getAngle1());
			fmrDelta.setAnsiAngle2(delta.getAngle2());
			fmrDelta.setAnsiAngle3(delta.getAngle3());
		} else {
			fmrDelta.setIsoAngle1(delta.getAngle1());
			fmrDelta.setIsoAngle2(delta.getAngle2());
			fmrDelta.setIsoAngle3(delta.getAngle3());
		}
		fmrFingerViewTemplate.getDeltas().set(index, fmrDelta);
	}

	@Override
	protected MinutiaNeighbor convertMinutiaeNeighbor(BDIFFPMinutiaNeighbor fpMinutiaNeighbor) {
		return new MinutiaNeighbor(fpMinutiaNeighbor.index, fpMinutiaNeighbor.ridgeCount);
	}

	@Override
	protected MinutiaNeighbor[] convertMinutiaNeighbors(BDIFFPMinutiaNeighbor[] minutiaNeighbor) {
		// The output array keeps the input order and length, so a neighbor's position here matches
		// its position in the record.
		MinutiaNeighbor[] minutiaNeighborArray = new MinutiaNeighbor[minutiaNeighbor.length];
		int num = 0;
		for (BDIFFPMinutiaNeighbor fpMinutiaNeighbor : minutiaNeighbor) {
			minutiaNeighborArray[num++] = new MinutiaNeighbor(fpMinutiaNeighbor.index, fpMinutiaNeighbor.ridgeCount);
		}
		return minutiaNeighborArray;
	}

	@Override
	protected Core convertToCore(FMRCore fmrCore) {
		if (standard == BDIFStandard.ANSI) {
			// The core's raw angle is passed unchanged, next to the angle read in the record's
			// standard.
			return new Core(fmrCore.x, fmrCore.y, fmrCore.getAnsiAngle(), fmrCore.angle);
		} else {
			return new Core(fmrCore.x, fmrCore.y, fmrCore.getIsoAngle(), fmrCore.angle);
		}
	}

	@Override
	protected Delta convertToDelta(FMRDelta fmrDelta) {
		if (standard == BDIFStandard.ANSI) {
			// Delta angles are turned into radians from the raw fields through BDIFTypes rather
			// than per-field accessors, and the raw values are passed along too so that setDelta
			// can write them back.
			double ansiAngle1 = BDIFTypes.angleToRadians(fmrDelta.angle1, BDIFStandard.ANSI);
			double ansiAngle2 = BDIFTypes.angleToRadians(fmrDelta.angle2, BDIFStandard.ANSI);
			double ansiAngle3 = BDIFTypes.angleToRadians(fmrDelta.angle3, BDIFStandard.ANSI);
			return new Delta(fmrDelta.x, fmrDelta.y, ansiAngle1, ansiAngle2, ansiAngle3, fmrDelta.angle1, fmrDelta.angle2, fmrDelta.angle3);
		} else {
			double isoAngle1 = BDIFTypes.angleToRadians(fmrDelta.angle1, BDIFStandard.ISO);
			double isoAngle2 = BDIFTypes.angleToRadians(fmrDelta.angle2, BDIFStandard.ISO);
			double isoAngle3 = BDIFTypes.angleToRadians(fmrDelta.angle3, BDIFStandard.ISO);
			return new Delta(fmrDelta.x, fmrDelta.y, isoAngle1, isoAngle2, isoAngle3, fmrDelta.angle1, fmrDelta.angle2, fmrDelta.angle3);
		}
	}

	@Override
	protected Minutia convertToMinutia(FMRMinutia fmrMinutia) {
		// Masking reads the signed byte as unsigned; for example, a stored byte of -128 gives a
		// raw angle of 128.
		int rawAngle = fmrMinutia.angle & 0xFF;
		double angle;
		if (standard == BDIFStandard.ANSI) {
			angle = fmrMinutia.getAnsiAngle();
		} else {
			angle = fmrMinutia.getIsoAngle();
		}
		// Only BIFURCATION sets the bifurcation flag; every other type is passed as false.
		return new Minutia(fmrMinutia.x, fmrMinutia.y, angle, rawAngle, fmrMinutia.type == BDIFFPMinutiaType.BIFURCATION);
	}

	/**
	 * Draw all features on the finger view.
	 *
	 * @param g the <code>Graphics</code> object to draw on.
	 */
	@Override
	protected void drawFeatures(Graphics g) {
		if (fmrFingerViewTemplate == null) {
			return;
		}

		// The area is drawn first so the features the base draws stay visible over it.
		if (drawFeatureArea) {
			drawFeatureAreaInternal(g);
		}

		super.drawFeatures(g);

		// With both counts present, getNativeMinutiaeNeighbours hands the base the eight-neighbor
		// list, so the four-neighbor highlight is drawn here.
		if (fmrFingerViewTemplate.isHasEightNeighborRidgeCounts() && fmrFingerViewTemplate.isHasFourNeighborRidgeCounts()) {
			List<FMRMinutia> minutiae = fmrFingerViewTemplate.getMinutiae();
			FMRFingerView.MinutiaFourNeighborsCollection fourNeighbours = fmrFingerViewTemplate.getMinutiaeFourNeighbors();

			if ((getSelectedMinutiaIndex() != -1) && (minutiae != null)) {
				Minutia minutia = convertToMinutia(minutiae.get(getSelectedMinutiaIndex()));

				g.setColor(getNeighborMinutiaColor());

				// highlight the four neighbors of the selected minutia
				for (BDIFFPMinutiaNeighbor fpMinutiaNeighbor : fourNeighbours.get(getSelectedMinutiaIndex())) {
					// An index of -1 marks an empty neighbor slot and is skipped.
					if (fpMinutiaNeighbor.index != -1) {
						drawMinutia(convertToMinutia(minutiae.get(fpMinutiaNeighbor.index)), g, fpMinutiaNeighbor.index == getHoveredMinutiaIndex());
					}
				}

				// The selected minutia is drawn last so it stays on top of its highlighted
				// neighbors.
				drawMinutia(minutia, g, true, getSelectedMinutiaIndex() == getHoveredMinutiaIndex());
			}
		}
	}

	/**
	 * Overrides the NFingerViewBase#calculateGradus(int) method.
	 *
	 * @param rawAngle raw angle value.
	 * @return Angle value in gradus.
	 */
	@Override
	protected double calculateGradus(int rawAngle) {
		if (standard == BDIFStandard.ANSI) {
			// Works out to 2 * rawAngle + 0.5; for example, a raw angle of 10 gives (7200 + 180) /
			// 360.0 = 20.5.
			return (2 * rawAngle * 360 + 180) / 360.0;
		}
		return super.calculateGradus(rawAngle);
	}

	/**
	 * Get source image.
	 *
	 * @return Source image.
	 */
	public Image getImage() {
		return getNViewImage().getImage();
	}

	/**
	 * Set source image.
	 *
	 * This property is bound.
	 *
	 * @param image Source image to be set.
	 */
	public void setImage(Image image) {
		Image oldImage = getImage();
		getNViewImage().setImage(image);
		// The event carries whatever the image holder returns after the set, not the argument
		// itself; Swing sends no event when the old and new values are equal and non-null.
		firePropertyChange(IMAGE_CHANGED_PROPERTY , oldImage, getNViewImage().getImage());
		// dataChanged runs only when the reference changes, so setting the same image again does
		// not refresh the view.
		if (image != oldImage) {

			dataChanged();
		}
	}

	/**
	 * Get resulting image.
	 *
	 * @return Resulting image.
	 */
	public Image getResultImage() {
		return getNViewResultImage().getImage();
	}

	/**
	 * Set resulting image.
	 *
	 * This property is bound.
	 *
	 * @param resultImage Resulting image to be set.
	 */
	public void setResultImage(Image resultImage) {
		Image oldResultImage = getResultImage();
		getNViewResultImage().setImage(resultImage);
		firePropertyChange(RESULT_IMAGE_CHANGED_PROPERTY, oldResultImage, getNViewResultImage().getImage());
		// Same rule as setImage: the view refreshes only when the reference changes.
		if (resultImage != oldResultImage) {
			dataChanged();
		}
	}

	/**
	 * With both count kinds, a tooltip appears only while one minutia is selected and another is
	 * hovered; with neither kind there is never one; a view with just one kind falls through to
	 * the base tooltip.
	 */
	@Override
	public String getToolTipText() {
		if (getTemplate() == null) {
			return null;
		} else if (getTemplate().isHasEightNeighborRidgeCounts() && getTemplate().isHasFourNeighborRidgeCounts()) {
			if (getSelectedMinutiaIndex() >= 0 && getHoveredMinutiaIndex() >= 0) {
				FMRFingerView.MinutiaFourNeighborsCollection list = getTemplate().getMinutiaeFourNeighbors();
				// Returns null when the hovered minutia is not among the selected one's four
				// neighbors.
				return createToolTipString(list.get(getSelectedMinutiaIndex()), getHoveredMinutiaIndex());
			} else {
				return null;
			}
		} else if (!getTemplate().isHasEightNeighborRidgeCounts() && !getTemplate().isHasFourNeighborRidgeCounts()) {
			return null;
		}
		return super.getToolTipText();
	}

	/**
	 * Counts the neighbor's position in the array; if the hovered index sits in the third entry
	 * the text reads Neighbor #2, and with no match the result is null.
	 */
	private String createToolTipString(BDIFFPMinutiaNeighbor[] neighbors, int hoveredIndex) {
		int num = 0;
		for (BDIFFPMinutiaNeighbor fpMinutiaNeighbor : neighbors) {
			if (fpMinutiaNeighbor.index == hoveredIndex) {
				return "Ridge count = " + fpMinutiaNeighbor.ridgeCount + " (Neighbor #" + num + ")";
			}
			num++;
		}
		return null;
	}

	public Color getFeatureAreaColor() {
		return color;
	}

	public void setFeatureAreaColor(Color featureAreaColor) {
		this.color = featureAreaColor;
	}

	public boolean isDrawFeatureArea() {
		return drawFeatureArea;
	}

	public void setDrawFeatureArea(boolean drawfeaturearea) {
		this.drawFeatureArea = drawfeaturearea;
	}

	public float getViewWidth() {
		return width;
	}

	public float getViewHeight() {
		return height;
	}

	public FMRFingerView getTemplate() {
		return fmrFingerViewTemplate;
	}

	public void setTemplate(FMRFingerView template) {
		// Setting the same template again does nothing, so the base is not refreshed.
		if (fmrFingerViewTemplate != template) {
			fmrFingerViewTemplate = template;
			if (fmrFingerViewTemplate != null) {
				// The standard is read before setFinger so that conversions made from then on use
				// the new record's standard.
				standard = fmrFingerViewTemplate.getOwner().getStandard();
			}
			super.setFinger(template);
		}
	}

}
