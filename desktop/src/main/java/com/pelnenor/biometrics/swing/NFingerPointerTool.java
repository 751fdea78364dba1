/*
 * Adds selection and dragging of double cores on an NFingerView to the pointer tool. Each handler
 * lets the base tool go first and only turns to double cores when the base has not handled the
 * event. Mouse-down stores the offset between the core's template position and the pressed point.
 * Left-button drags then reapply that offset, so the core keeps its place relative to the cursor.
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

public class NFingerPointerTool extends PointerTool<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> {
	
	@Override
	public boolean onMouseDown(MouseEvent e, Point pt) {
		boolean returnValue = super.onMouseDown(e, pt);
		// The base tool handled the press, so no double-core handling happens.
		if (returnValue) return true;
		if (e.getSource() instanceof NFingerView) {
			NFingerView fview = (NFingerView) e.getSource();
			if (isAllowMovement() && fview.getSelectedDoubleCoreIndex() != -1) {
				Point p = fview.screenPointToTemplatePosition(pt.x , pt.y);
				NFDoubleCore core = fview.getNativeDoubleCores().get(fview.getSelectedDoubleCoreIndex());
				// For example, a core at (100,80) pressed at template point (95,83) gives offsets
				// (5,-3).
				setDistanceFromCenterX(core.x - p.x);
				setDistanceFromCenterY(core.y - p.y);
				fview.repaint();
				return true;
			} else {
				fview.repaint();
				return false;
			}
		} else { 
			throw new IllegalStateException("NFingerView can listen only to NFingerView mouse events.");
		}	
	}

	@Override
	public void onMouseMove(MouseEvent e, Point pt) {
		super.onMouseMove(e, pt);
		if (e.getSource() instanceof NFingerView) {
			NFingerView fview = (NFingerView) e.getSource();
			// Only left-button drags move a double core.
			if (!SwingUtilities.isLeftMouseButton(e)) return;
			if (!isAllowMovement()) return;
			int index = fview.getSelectedDoubleCoreIndex();
			if (index != -1) {
				Point p = fview.screenPointToTemplatePosition(pt.x , pt.y);
				NFDoubleCore dbCore = fview.getNativeDoubleCores().get(index);
				// For example, a cursor at template point (120,90) with offsets (5,-3) gives
				// (125,87); the cast to short keeps only the low 16 bits.
				dbCore.x = (short)(p.x + getDistanceFromCenterX());
				dbCore.y = (short)(p.y + getDistanceFromCenterY());
				// The entry is written back to the list only when the new position is within
				// 0..width-1 and 0..height-1.
				if (dbCore.x >= 0 && dbCore.x < fview.getNativeWidth() && dbCore.y >= 0 && dbCore.y < fview.getNativeHeight()) {
					fview.getNativeDoubleCores().set(index, dbCore);
				}
				fview.repaint();
			}
		} else {
			throw new IllegalStateException("NFingerView can listen only to NFingerView mouse events.");
		}
	}

	@Override
	protected boolean selectFeature(NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> fview, Point pt) {
		// The cast throws ClassCastException for any view that is not an NFingerView.
		NFingerView nfview = (NFingerView) fview;
		boolean returnValue = super.selectFeature(fview, pt);
		if (returnValue) return true;
		if (nfview.getFinger() != null) {
			// The hit-test result is stored even when it is -1, which clears any earlier
			// double-core selection.
			nfview.setSelectedDoubleCoreIndex(nfview.getDoubleCoreAtScreenPoint(pt.x, pt.y));
			if (nfview.getSelectedDoubleCoreIndex() != -1) return true;
		}	
		return false;
	}
}
