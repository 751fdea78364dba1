/*
 * Extends the generic finger pointer tool so that double cores in an NFView can be selected and
 * dragged. Each handler lets the base tool act first and only handles double cores when the base
 * declines. Mouse down stores the offset between the selected double core and the pointer, and
 * later mouse moves keep that offset while they shift the core. Events must come from an NFView,
 * otherwise an IllegalStateException is thrown.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFDoubleCore;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * @deprecated
 * This class is obsolete.
 */
@Deprecated
public class NFPointerTool extends PointerTool<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor>{

	@Override
	public boolean onMouseDown(final MouseEvent e, final Point pt) {
		boolean returnValue = super.onMouseDown(e, pt);
		if (returnValue) {
			return true;
		}

		if (!(e.getSource() instanceof NFView)) {
			throw new IllegalStateException("NFView can listen only to NFView mouse events.");
		}

		com.pelnenor.biometrics.swing.NFView fview = (com.pelnenor.biometrics.swing.NFView) e.getSource();

		// Storing core minus pointer keeps the grab point fixed. For example, a core at (100, 80)
		// grabbed at template point (95, 82) gives offsets (5, -2), and a later move to (120, 90)
		// places the core at (125, 88).
		if (isAllowMovement() && fview.getSelectedDoubleCoreIndex() != -1) {
			Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);

			NFDoubleCore core = fview.getTemplate().getDoubleCores().get(fview.getSelectedDoubleCoreIndex());
			setDistanceFromCenterX(core.x - p.x);
			setDistanceFromCenterY(core.y - p.y);
			fview.repaint();
			return true;
		}
		fview.repaint();
		return false;
	}

	@Override
	public void onMouseMove(final MouseEvent e, final Point pt) {
		super.onMouseMove(e, pt);

		if (!(e.getSource() instanceof NFView)) {
			throw new IllegalStateException("NFView can listen only to NFView mouse events.");
		}
		
		com.pelnenor.biometrics.swing.NFView fview = (com.pelnenor.biometrics.swing.NFView) e.getSource();

		// Only left-button movement drags a core; other moves end after the base handling.
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}

		if (!isAllowMovement()) {
			return;
		}

		int index = fview.getSelectedDoubleCoreIndex();
		if (index != -1) {
			Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);

			NFDoubleCore dbCore = fview.getTemplate().getDoubleCores().get(index);
			// The offset from onMouseDown is added back, and the sum is narrowed to short.
			dbCore.x = (short) (p.x + getDistanceFromCenterX());
			dbCore.y = (short) (p.y + getDistanceFromCenterY());
			if ((dbCore.x >= 0) && (dbCore.x < fview.getTemplate().getWidth()) && (dbCore.y >= 0) && (dbCore.y < fview.getTemplate().getHeight())) {
				fview.getTemplate().getDoubleCores().set(index, dbCore);				
			}
			fview.repaint();
		}
	}	

	@Override
	protected boolean selectFeature(NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> fview, Point pt) {
		NFView nfview = (NFView) fview;
		boolean returnValue = super.selectFeature(fview, pt);
		if (returnValue) {
			return true;
		}

		if (nfview.getTemplate() != null) {
			// A miss returns -1, which clears the double core selection and makes this method
			// return false.
			nfview.setSelectedDoubleCoreIndex(nfview.getDoubleCoreAtScreenPoint(pt.x, pt.y));
			if (nfview.getSelectedDoubleCoreIndex() != -1) {
				return true;
			}
		}
		return false;
	}
}
