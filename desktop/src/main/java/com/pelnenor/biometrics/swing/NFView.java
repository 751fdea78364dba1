/*
 * Adapts an NFRecord template to the generic NFingerViewBase and adds double cores as a further
 * feature that can be selected and hovered. The record's cores, deltas, minutiae and neighbours
 * are converted into base-class types, and edits made in the view are written back into the same
 * record elements. Only one kind of feature is selected at a time: selecting a minutia, core or
 * delta clears the double core selection, and selecting a double core clears the other kinds. Hit
 * testing and drawing convert between screen and template coordinates using RESOLUTION and the
 * horizontal and vertical resolution. setTemplate resets every selection, while the image setters
 * delegate to the inherited image holders.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFDoubleCore;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFRecord;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;

public class NFView extends NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> {

	private static final long serialVersionUID = 1L;
	/**
	 * Hit radius for double cores, given at RESOLUTION and scaled per axis in
	 * getDoubleCoreAtScreenPoint.
	 */
	private static final int DOUBLE_CORE_SELECT_RADIUS = 5;

	public static final String IMAGE_CHANGED_PROPERTY = "image";
	public static final String RESULT_IMAGE_CHANGED_PROPERTY = "resultImage";
	public static final String TEMPLATE_CHANGED_PROPERTY = "template";

	@Override
	protected List<NFCore> getNativeCores() {
		return template.getCores();
	}

	@Override
	protected List<NFDelta> getNativeDeltas() {
		return template.getDeltas();
	}

	@Override
	protected int getNativeHeight() {
		return template.getHeight();
	}

	/**
	 * A fallback of 500 gives scaling a resolution before any template is set; the other getNative
	 * methods dereference template and need it non-null.
	 */
	@Override
	protected int getNativeHorzResolution() {
		if (template == null) {
			return 500;
		}
		return template.getHorzResolution();
	}

	@Override
	protected List<NFMinutia> getNativeMinutiae() {
		return template.getMinutiae();
	}

	@Override
	protected List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		return template.getMinutiaeNeighbors();
	}

	@Override
	protected int getNativeVertResolution() {
		if (template == null) {
			return 500;
		}
		return template.getVertResolution();
	}

	@Override
	protected int getNativeWidth() {
		return template.getWidth();
	}

	@Override
	protected NFingerViewBase.MinutiaNeighbor[] convertMinutiaNeighbors(NFMinutiaNeighbor[] nbs) {
		NFingerViewBase.MinutiaNeighbor[] results = new NFingerViewBase.MinutiaNeighbor[nbs.length];
		int index = 0;
		for (NFMinutiaNeighbor nb : nbs) {
			// Masking with 0xFF keeps the low eight bits as a value from 0 to 255, so a stored
			// byte of -1 becomes a ridge count of 255.
			results[index++] = new NFingerViewBase.MinutiaNeighbor(nb.index, nb.ridgeCount & 0xFF);
		}
		return results;
	}

	@Override
	protected NFingerViewBase.MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor nb) {
		return new NFingerViewBase.MinutiaNeighbor(nb.index, nb.ridgeCount & 0xFF);
	}

	@Override
	protected NFingerViewBase.Core convertToCore(NFCore core) {
		// The base core receives both the converted angle from getAngle() and the raw stored angle
		// field.
		return new NFingerViewBase.Core(core.x, core.y, core.getAngle(), core.angle);
	}

	@Override
	protected NFingerViewBase.Delta convertToDelta(NFDelta delta) {
		return new NFingerViewBase.Delta(delta.x, delta.y, delta.getAngle1(), 		delta.getAngle2(), delta.getAngle3(), delta.angle1, delta.angle2, delta.angle3);
	}

	@Override
	protected NFingerViewBase.Minutia convertToMinutia(NFMinutia minutia) {
		// The minutia's flag is true only for the BIFURCATION type and false for every other type.
		return new NFingerViewBase.Minutia(minutia.x, minutia.y, minutia.getAngle(), minutia.angle, NFMinutiaType.BIFURCATION.equals(minutia.type));
	}

	@Override
	protected void setCore(int index, NFingerViewBase.Core core) {
		// The existing record element is changed in place and then set back into the list.
		// Coordinates are narrowed to short.
		NFCore c = template.getCores().get(index);
		c.angle = core.getRawAngle();
		c.setAngle(core.getAngle());
		c.x = (short) core.getX();
		c.y = (short) core.getY();
		template.getCores().set(index, c);
	}

	@Override
	protected void setDelta(int index, NFingerViewBase.Delta delta) {
		NFDelta d = template.getDeltas().get(index);
		d.x = (short) delta.getX();
		d.y = (short) delta.getY();
		d.angle1 = delta.getRawAngle1();
		d.angle2 = delta.getRawAngle2();
		d.angle3 = delta.getRawAngle3();
		d.setAngle1(delta.getAngle1());
		d.setAngle2(delta.getAngle2());
		d.setAngle3(delta.getAngle3());
		template.getDeltas().set(index, d);
	}

	@Override
	protected void setMinutia(int index, NFingerViewBase.Minutia minutia) {
		NFMinutia m = template.getMinutiae().get(index);
		m.x = (short) minutia.getX();
		m.y = (short) minutia.getY();
		// The raw angle is narrowed to byte before the converted angle is also set.
		m.angle = (byte) minutia.getRawAngle();
		m.setAngle(minutia.getAngle());
		template.getMinutiae().set(index, m);
	}

	protected void setHoveredDoubleCoreIndex(int value) {
		// Returning on an unchanged index avoids a repaint on every mouse move over the same core
		// or empty space.
		if (this.hoveredDoubleCoreIndex == value) {
			return;
		}

		this.hoveredDoubleCoreIndex = value;
		onHoveredDoubleCoreIndexChanged();
	}

	@Override
	protected void resetSelectionIndexes() {
		super.resetSelectionIndexes();
		this.selectedDoubleCoreIndex = -1;
		onSelectedDoubleCoreIndexChanged();
		// The hover index is reset without calling onHoveredDoubleCoreIndexChanged, so only the
		// selection change triggers a repaint here.
		this.hoveredDoubleCoreIndex = -1;
	}

	@Override
	protected boolean selectFeature(final Point pt) {
		if (super.selectFeature(pt)) {
			return true;
		}

		if (isAllowSelection()) {
			// When singular points are hidden, the double core selection is cleared instead of
			// hit-tested, so the setter never throws UnsupportedOperationException on that path.
			setSelectedDoubleCoreIndex(this.isShowSingularPoints() ? this.getDoubleCoreAtScreenPoint(pt.x, pt.y) : -1);
			if (this.getSelectedDoubleCoreIndex() != -1) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void drawFeatures(Graphics g) {
		super.drawFeatures(g);

		if (this.template != null) {
			List<NFDoubleCore> doubleCores = this.template.getDoubleCores();

			if (this.isShowSingularPoints() && doubleCores != null) {
				int doubleCoreCount = doubleCores.size();
				g.setColor(this.getSingularPointColor());
				((Graphics2D)g).setStroke(new BasicStroke(2));
				// The selected double core is skipped here and drawn afterwards in the selected
				// color, so it appears on top of the others.
				for (int i = 0; i < doubleCoreCount; i++) {
					if (i != this.selectedDoubleCoreIndex) {
						this.drawDoubleCore(doubleCores.get(i), g, i == this.hoveredDoubleCoreIndex);
					}
				}
			}

			if (this.isShowSingularPoints() && this.selectedDoubleCoreIndex != -1 && doubleCores != null) {
				g.setColor(this.getSelectedSingularPointColor());
				((Graphics2D)g).setStroke(new BasicStroke(2));
				this.drawDoubleCore(doubleCores.get(this.selectedDoubleCoreIndex), g, this.selectedDoubleCoreIndex == this.hoveredDoubleCoreIndex);
			}
		}
	}

	protected void drawDoubleCore(NFDoubleCore core, Graphics g, boolean isHovered) {
		int s1;
		int size;
		double dlt;
		float s = 10.0F;
		// Template coordinates are scaled by resolution over RESOLUTION. The circle radius is 10
		// and size is its diameter, 20; a hovered core gets a second circle of radius 15 (10 ×
		// 1.5).
		float x = (core.x * horzResolution) / RESOLUTION;
		float y = (core.y * vertResolution) / RESOLUTION;

		s1 = Math.round(s);
		size = s1 * 2;
		((Graphics2D)g).draw(new Ellipse2D.Double(Math.round(x - s1), Math.round(y - s1), size, size));
		if (isHovered) {
			dlt = 1.5;
			s1 = (int)Math.round(s1 * dlt);
			size = s1 * 2;
			((Graphics2D)g).draw(new Ellipse2D.Double(x - s1, y - s1, size, size));
		}
	}

	private int selectedDoubleCoreIndex = -1;

	private int hoveredDoubleCoreIndex = -1;



	public void setTemplate(NFRecord template) {
		if (this.template == template) {
			return;
		}

		NFRecord oldFinger = this.template;
		this.template = template;
		// The same record is also stored in abstractFinger, which the base class reads.
		this.abstractFinger = this.template;

		// Selection is reset before the event, so no listener sees indexes from the old template
		// applied to the new one.
		resetSelectionIndexes();

		firePropertyChange(TEMPLATE_CHANGED_PROPERTY, oldFinger, this.template);
		if (this.template != oldFinger) {
			dataChanged();
		}
	}

	public NFRecord getTemplate() {
		return template;
	}

	private NFRecord template;

	
	public Image getImage() {		
		return getNViewImage().getImage();
	}

	public void setImage(Image image) {
		Image oldImage = getImage();	
		getNViewImage().setImage(image);
		// The new value in the event is read back from the image holder rather than taken from the
		// argument.
		firePropertyChange(IMAGE_CHANGED_PROPERTY, oldImage, getNViewImage().getImage());
		if (image != oldImage) {
			dataChanged();
		}
	}
	
	
	public Image getResultImage() {
		return getNViewResultImage().getImage();
	}

	public void setResultImage(Image resultImage) {
		Image oldResultImage = getResultImage();
		getNViewResultImage().setImage(resultImage);		
		firePropertyChange(RESULT_IMAGE_CHANGED_PROPERTY, oldResultImage, getNViewResultImage().getImage());
		if (resultImage != oldResultImage) {
			dataChanged();
		}
	}

		
	@Override
	public void setSelectedMinutiaIndex(int value) {
		// Selecting any minutia, core or delta first drops the double core selection, so only one
		// feature kind stays selected.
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
	
	/**
	 * Gets selected index of double core.
	 * @return index of selected double core or -1
	 */
	public int getSelectedDoubleCoreIndex() {
		return selectedDoubleCoreIndex;
	}

	/**
	 * Sets new selected index of double cores.
	 * Sets index in -1 to use no selection, or sets valid index.
	 * 
	 * Values other than -1 are valid only if <code>template</code> is not null,
	 * singular points are shown and selection is allowed; otherwise
	 * UnsupportedOperationException is thrown. Indexes outside the double core
	 * list throw IndexOutOfBoundsException.
	 * 
	 * @param value index of double core to select, or -1
	 */
	public void setSelectedDoubleCoreIndex(final int value) {
		if (selectedDoubleCoreIndex == value) {
			return;
		}

		// These overridden setters also reset selectedDoubleCoreIndex to -1. If the validation
		// below throws, every selection, including the previous double core, has already been
		// cleared.
		setSelectedCoreIndex(-1);
		onSelectedCoreIndexChanged();
		setSelectedDeltaIndex(-1);
		onSelectedDeltaIndexChanged();
		setSelectedMinutiaIndex(-1);
		onSelectedMinutiaIndexChanged();

		if (value != -1) {
			if (template == null || !isShowSingularPoints() || !isAllowSelection()) {
				throw new UnsupportedOperationException();
			}
			if (value < 0 || value >= template.getDoubleCores().size()) {
				throw new IndexOutOfBoundsException();
			}
		}

		this.selectedDoubleCoreIndex = value;
		onSelectedDoubleCoreIndexChanged();
	}

	@Override
	public void onMouseMove(final MouseEvent e) {
		super.onMouseMove(e);

		Point pt = transformPoint(e.getPoint());
		// Hover is not updated while a tool has captured the mouse, so a drag does not move the
		// hover highlight.
		if (!toolMouseCaptured && template != null && isAllowHover()) {
			this.setHoveredDoubleCoreIndex(getDoubleCoreAtScreenPoint(pt.x, pt.y));
		}
	}

	/**
	 * Try to get double core which located in Screen point. Returns index of the
	 * double Cores in the Collection or -1.
	 * @param x
	 * @param y
	 */
	public int getDoubleCoreAtScreenPoint(int x, int y) {
		// Screen points are mapped back to template space, the inverse of the scaling in
		// drawDoubleCore.
		float xx = x * RESOLUTION / horzResolution;
		float yy = y * RESOLUTION / vertResolution;
		// select radius scaled to the default 500 ppi
		float tmp = DOUBLE_CORE_SELECT_RADIUS * RESOLUTION;
		// The squared radius is the product of the two per-axis radii. When both resolutions equal
		// RESOLUTION, rr is 25, so a core matches within 5 template pixels.
		float rr = tmp / horzResolution * (tmp / vertResolution);

		List<NFDoubleCore> doubleCores = template.getDoubleCores();
		int c;
		int i;
		float dx;
		float dy;

		NFDoubleCore m;
		c = doubleCores.size();
		// The loop returns the first core in list order within the radius, so lower indexes win
		// where cores overlap. The method returns -1 when none match, and it needs a non-null
		// template.
		for (i = 0; i != c; i++) {
			m = doubleCores.get(i);
			dx = m.x - xx;
			dy = m.y - yy;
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
}
