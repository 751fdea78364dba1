/*
 * Draws a new rectangle selection on a fingerprint view with press, drag and release. The press
 * replaces the view's selection with a 1×1 rectangle at the pointer, a left drag moves its
 * bottom-right handle to the pointer, and the release normalizes it and drops it if it has no real
 * size.
 */
package com.pelnenor.biometrics.swing;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class RectangleSelectionTool<M, C, D, MN> extends Tool<M, C, D, MN> {
	
	//===========================================================
	// 		Public and protected constructors
	//===========================================================
	
	public RectangleSelectionTool() {
		super();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	//===========================================================
	// 		Public and protected methods
	// 		Overriden methods
	//===========================================================
	
	private void addNewObject(NFingerViewBase<M, C, D, MN> fview, RectangleSelection<M, C, D, MN> o) {
		// Marked selected so hitTest reports its handles and drawTrackers paints them.
		o.setSelected(true);
		fview.setSelection(o);
		fview.repaint();
	}
	
	@Override
	public boolean onMouseDown(MouseEvent e, Point pt) {
		if(!(e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>)) {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
		@SuppressWarnings("unchecked")
		final NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>)e.getSource();

		// Any button starts a new selection here, replacing the old one, and the press is always
		// consumed.
		addNewObject(fview, new RectangleSelection<M, C, D, MN>(pt.x, pt.y, 1, 1));
		return true;
	}
	
	@Override
	public void onMouseMove(MouseEvent e, Point pt) {
		if(!(e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>)) {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
		if(!(SwingUtilities.isLeftMouseButton(e))) {
			return;
		}
		@SuppressWarnings("unchecked")
		final NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>)e.getSource();
		if(fview.getSelection() != null) {
			// Handle 5 is the bottom-right corner, so the press point stays fixed and dragging up
			// or left gives negative size until release.
			fview.getSelection().moveHandleTo(pt, 5);
			fview.repaint();
		}
	}
	
	@Override
	public void onMouseUp(MouseEvent e, Point pt) {
		if(!(e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>)) {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
		@SuppressWarnings("unchecked")
		final NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>)e.getSource();
		
		if(fview.getSelection() != null) {
			// Normalizing first makes the size non-negative; a click without a drag leaves 1×1 and
			// is discarded like a zero-wide or zero-high box.
			fview.getSelection().normalize();
			Rectangle innerRec = fview.getSelection().getInnerRectangle();
			if ((innerRec.getWidth() == 1 && innerRec.getHeight() == 1) || innerRec.getHeight() == 0 || innerRec.getWidth() == 0) {
				fview.setSelection(null);
			}
		}
		fview.repaint();
	}

	@Override
	public void onPaint(Graphics g) {
		// nothing to do
	}

}
