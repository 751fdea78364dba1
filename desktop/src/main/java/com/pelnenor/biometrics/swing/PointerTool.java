/*
 * Lets the user edit a fingerprint view with the mouse. A press first hit-tests the view's
 * rectangle selection, resizing from a handle or moving from its body; otherwise it selects a
 * minutia, core or delta and grabs either its angle arrow to turn it or its position to drag it.
 * onMouseDown picks the mode and stores the state (selection mode, grabbed handle, arrow indices,
 * grab offset, last point) that onMouseMove and onMouseUp read, so calls must come in press, drag,
 * release order for one NFingerViewBase. Edits go back through setMinutia, setCore and setDelta,
 * then a repaint; turning and moving can each be switched off.
 */
package com.pelnenor.biometrics.swing;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class PointerTool<M, C, D, MN> extends Tool<M, C, D, MN> {
	
	//===========================================================
	// 		Inner types
	//===========================================================
	
	protected enum SelectionMode {
		/**
		 * No selection drag is in progress; only in this mode can a left drag move a feature.
		 */
		NONE,
			/**
			 * The press hit the selection body, so left drags translate it by the pointer delta.
			 */
			MOVE,
			/**
			 * The press hit the handle stored in resizedObjectHandle, which left drags move to the
			 * pointer.
			 */
			SIZE
	}

	/**
	 * Returns a new minutia whose angle points from its template position toward the pointer;
	 * position, raw angle and bifurcation flag are copied and the argument is left unchanged.
	 */
	private NFingerViewBase.Minutia calculateAngleChange(NFingerViewBase<M, C, D, MN> fview, NFingerViewBase.Minutia minutia, Point pt) {
		// The screen point is scaled by 500 over the view's resolution on each axis; with both
		// resolutions at 500, a pointer at (100, 100) and a minutia at (60, 70) give atan2(30,
		// 40), about 0.64 radians.
		double angle = Math.atan2((pt.y * 500) / fview.vertResolution - minutia.getY(), (pt.x * 500) /fview.horzResolution - minutia.getX());
	        // Clockwise views flip the sign, so the same example stores about -0.64.
	        if (fview.isClockWise()) {
	            angle *= -1;
	        }
	        return new NFingerViewBase.Minutia(minutia.getX(), minutia.getY(), angle, minutia.getRawAngle(), minutia.isBifurcation());
	}
	
	private NFingerViewBase.Core calculateAngleChange(NFingerViewBase<M, C, D, MN> fview, NFingerViewBase.Core core, Point pt) {
		double angle = Math.atan2((pt.y * 500) / fview.vertResolution  - core.getY(), (pt.x * 500) / fview.horzResolution - core.getX());
	        
	        if (fview.isClockWise()) {
	            angle *= -1;
	        }

	        return new NFingerViewBase.Core(core.getX(), core.getY(), angle, core.getRawAngle());
	}

	/**
	 * Minutia whose angle arrow was grabbed, or -1; selectFeature sets at most one of this and the
	 * core index, and a finished turn clears both.
	 */
	private int selectedMinutiaArrowIndex = -1;
	private int selectedCoreArrowIndex = -1;
	private int resizedObjectHandle;
	private SelectionMode selectionMode = SelectionMode.NONE;
	/**
	 * Previous pointer position; each left-drag event takes its delta from here and then
	 * overwrites it.
	 */
	private Point lastPoint = new Point(0, 0);
	private boolean allowTurn;
	private boolean allowMovement;
	/**
	 * True from a press on an angle arrow until the left release, gating rotation in onMouseMove
	 * and onMouseUp.
	 */
	private boolean angleSelectionStarted;
	/**
	 * Template-space offset from pointer to grabbed feature, recorded on press so a drag keeps the
	 * grab point instead of snapping the feature to the pointer.
	 */
	private int distanceFromCenterX;
	private int distanceFromCenterY;
	
	//===========================================================
	// 		Public and protected constructors
	//===========================================================
	
	public PointerTool() {
		super();
		setAngleSelectionStarted(false);
		setAllowMovement(true);
		setAllowTurn(true);
	}
	
	//===========================================================
	// 		Public and protected properties
	//===========================================================
	
	protected final int getDistanceFromCenterX() {
		return distanceFromCenterX;
	}

	protected final void setDistanceFromCenterX(int distanceFromCenterX) {
		this.distanceFromCenterX = distanceFromCenterX;
	}

	protected final int getDistanceFromCenterY() {
		return distanceFromCenterY;
	}

	protected final void setDistanceFromCenterY(int distanceFromCenterY) {
		this.distanceFromCenterY = distanceFromCenterY;
	}

	protected final boolean isAngleSelectionStarted() {
		return angleSelectionStarted;
	}
	
	protected final void setAngleSelectionStarted(boolean angleSelectionStarted) {
		this.angleSelectionStarted = angleSelectionStarted;
	}

	//===========================================================
	// 		Public and protected methods
	// 		Overriden methods
	//===========================================================
	
	protected boolean selectFeature(NFingerViewBase<M, C, D, MN> fview, Point pt) {
		// Without a finger, false is returned and the arrow indices keep their old values.
		if(fview.getFinger() != null) {
	        selectedCoreArrowIndex = -1;
	        selectedMinutiaArrowIndex = -1;
	        // Only the arrow of the already selected minutia, then core, is tested, so a feature
	        // must be selected by an earlier press before its arrow can be grabbed.
	        if(fview.checkMinutiaAngleSelected(fview.getSelectedMinutiaIndex(), pt.x, pt.y)) {
	           selectedMinutiaArrowIndex = fview.getSelectedMinutiaIndex();
	           return true;
	        } else if (fview.checkCoreAngleSelected(fview.getSelectedCoreIndex(), pt.x, pt.y)) {
	           selectedCoreArrowIndex = fview.getSelectedCoreIndex();
	           return true;
	        } else {
		       	// Otherwise the first hit in the order minutia, core, delta wins; each setter
		       	// stores the hit result as is, so a missed kind loses its earlier selection before
		       	// the next kind is tried.
		       	fview.setSelectedMinutiaIndex(fview.getMinutiaAtScreenPoint(pt.x, pt.y));
		        if((fview.getSelectedMinutiaIndex()) != -1) return true;
		        fview.setSelectedCoreIndex(fview.getCoreAtScreenPoint(pt.x, pt.y));
		        if((fview.getSelectedCoreIndex()) != -1) return true;
		        fview.setSelectedDeltaIndex(fview.getDeltaAtScreenPoint(pt.x, pt.y));
		        if((fview.getSelectedDeltaIndex()) != -1) return true;
	        } 
		}
		
		return false;
	}

	public final boolean isAllowTurn() {
		return allowTurn;
	}

	public final void setAllowTurn(boolean allowTurn) {
		this.allowTurn = allowTurn;
	}

	public final boolean isAllowMovement() {
		return allowMovement;
	}

	public final void setAllowMovement(boolean allowMovement) {
		this.allowMovement = allowMovement;
	}
	
	@Override
	public boolean onMouseDown(MouseEvent e, Point pt) {
		if(!(e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>)) {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
		@SuppressWarnings("unchecked")
		final NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>)e.getSource();
		selectionMode = SelectionMode.NONE;
		
	    if(fview.getSelection() != null) {
		    // hitTest gives a handle number above 0, 0 for the body, or -1 outside; handles count
		    // only once the selection is selected.
		    int handleNumber = fview.getSelection().hitTest(e.getPoint());
		    if( handleNumber > 0 ) {
		        selectionMode = SelectionMode.SIZE;
		        resizedObjectHandle = handleNumber;
		        fview.getSelection().setSelected(true);
		    }
		    // The mode check keeps a handle hit out of MOVE; lastPoint becomes the origin of the
		    // first move delta.
		    if( (handleNumber == 0) && (selectionMode == SelectionMode.NONE)) {
		        lastPoint = e.getPoint();
		        selectionMode = SelectionMode.MOVE;
		        fview.getSelection().setSelected(true);
		        fview.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
		    }
		    // Any hit on the selection consumes the press, so a feature under the rectangle is not
		    // selected; only -1 falls through.
		    if(handleNumber >= 0) {
				fview.repaint();
				return true;
		    }
		}
	    if(fview.getFinger() != null) {
			selectFeature(fview, pt);
			// A grabbed arrow takes priority over moving, and the angle is applied at once so the
			// arrow follows the pointer from the press.
			if(isAllowTurn() && ((selectedMinutiaArrowIndex != -1) || (selectedCoreArrowIndex != -1))) {
			    setAngleSelectionStarted(true);
			    if(selectedMinutiaArrowIndex != -1) {
			        fview.setMinutia(selectedMinutiaArrowIndex, calculateAngleChange(
			        	fview,
			        	fview.convertToMinutia(fview.getNativeMinutiae().get(selectedMinutiaArrowIndex)), 
			        	pt)
					);
			        fview.repaint();
					return true;
			    } else {
			        fview.setCore(selectedCoreArrowIndex, calculateAngleChange(
			        	fview,
			        	fview.convertToCore(fview.getNativeCores().get(selectedCoreArrowIndex)), 
			        	pt)
					);
			        fview.repaint();
					return true;
			    }
			} else if (isAllowMovement()) {
				// Only the first selected kind records the offset; e.g. a minutia at (120, 80)
				// pressed at template point (115, 82) stores (5, -2).
				boolean featureMoving = true; 
			    if(fview.getSelectedMinutiaIndex() != -1) {
			        Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);
			        NFingerViewBase.Minutia m = fview.convertToMinutia(fview.getNativeMinutiae().get(fview.getSelectedMinutiaIndex()));
			        setDistanceFromCenterX(m.getX() - p.x);
			        setDistanceFromCenterY(m.getY() - p.y);
			    } else if(fview.getSelectedCoreIndex() != -1) {
			        Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);
					NFingerViewBase.Core c = fview.convertToCore(fview.getNativeCores().get(fview.getSelectedCoreIndex()));
			        setDistanceFromCenterX(c.getX() - p.x);
			        setDistanceFromCenterY(c.getY() - p.y);
			    } else if (fview.getSelectedDeltaIndex() != -1) {
			        Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);
					NFingerViewBase.Delta d = fview.convertToDelta(fview.getNativeDeltas().get(fview.getSelectedDeltaIndex()));
			        setDistanceFromCenterX(d.getX() - p.x);
			        setDistanceFromCenterY(d.getY() - p.y);
			    } else {
			    	featureMoving = false;
			    }
			    if(featureMoving) {
					fview.repaint();
					return true;
			    }
			}
	    }
		fview.repaint();
		return false;
	}
	
	@Override
	public void onMouseMove(MouseEvent e, Point pt) {
		if(!(e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>)) {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
		@SuppressWarnings("unchecked")
		final NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>)e.getSource();
		Point point = pt;
	    // Left-button events are drags that turn or move features before the selection handling at
	    // the end.
	    if (SwingUtilities.isLeftMouseButton(e)) {
		    if(isAllowTurn() && isAngleSelectionStarted() && ((selectedMinutiaArrowIndex != -1) || (selectedCoreArrowIndex != -1))) {
		        if(selectedMinutiaArrowIndex != -1) {
		        	fview.setMinutia(selectedMinutiaArrowIndex, calculateAngleChange(
		        		fview, 
	        			fview.convertToMinutia(fview.getNativeMinutiae().get(selectedMinutiaArrowIndex)), 
	        			pt));
		        	fview.repaint();
		        } else {
		        	fview.setCore(selectedCoreArrowIndex, calculateAngleChange(
		        		fview, 
	        			fview.convertToCore(fview.getNativeCores().get(selectedCoreArrowIndex)), 
	        			pt));
		        	fview.repaint();
		        }
		    } else if(isAllowMovement() && selectionMode == SelectionMode.NONE){
				int index = fview.getSelectedMinutiaIndex();
		        if(index != -1) {
			        Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);
					NFingerViewBase.Minutia min = fview.convertToMinutia(fview.getNativeMinutiae().get(index));
			        // Continuing the press example, template point (130, 90) plus offset (5, -2)
			        // places the minutia at (135, 88).
			        min.setX((int) (p.getX() + getDistanceFromCenterX()));
			        min.setY((int) (p.getY() + getDistanceFromCenterY()));
			        // Positions outside the native width and height are not written, so the
			        // feature stays at its last valid place; the view repaints either way.
			        if (min.getX() >= 0 && min.getX() < fview.getNativeWidth() &&
			                min.getY() >= 0 && min.getY() < fview.getNativeHeight()) {
			        	fview.setMinutia(index, min);
			        }
		        	fview.repaint();
		        }
		        index = fview.getSelectedCoreIndex();
		        if(index != -1) {
			        Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);
					NFingerViewBase.Core core = fview.convertToCore(fview.getNativeCores().get(index));
			        core.setX(p.x + getDistanceFromCenterX());
			        core.setY(p.y + getDistanceFromCenterY());
			        if (core.getX() >= 0 && core.getX() < fview.getNativeWidth() &&
			                core.getY() >= 0 && core.getY() < fview.getNativeHeight()) {
			        	fview.setCore(index, core);
			        }
		        	fview.repaint();
		        }
		        index = fview.getSelectedDeltaIndex();
		        if(index != -1) {
			        Point p = fview.screenPointToTemplatePosition(pt.x, pt.y);
					NFingerViewBase.Delta delta = fview.convertToDelta(fview.getNativeDeltas().get(index));
			        delta.setX(p.x + getDistanceFromCenterX());
			        delta.setY(p.y + getDistanceFromCenterY());
			        if (delta.getX() >= 0 && delta.getX() < fview.getNativeWidth() &&
			                delta.getY() >= 0 && delta.getY() < fview.getNativeHeight()) {
			        	fview.setDelta(index, delta);
			        }
		        	fview.repaint();
		        }
		    }
	    }
		
		// Without the left button this is a hover: only the cursor changes, to the handle's
		// cursor, the move cursor in the body, or the default.
		if(!(SwingUtilities.isLeftMouseButton(e))) {
			Cursor cursor = null;
		    if(fview.getSelection() != null) {
		        int n = fview.getSelection().hitTest(point);
		        if(n > 0) cursor = fview.getSelection().getHandleCursor(n);
		        if(n == 0) cursor = new Cursor(Cursor.SE_RESIZE_CURSOR);
		    }
		    if(cursor == null) cursor = new Cursor(Cursor.DEFAULT_CURSOR);
		    fview.setCursor(cursor);
		    return;
		} else {
			if(!(SwingUtilities.isLeftMouseButton(e))) {
				return;
			}
	        // Deltas are incremental because lastPoint advances on every left drag; lastPoint (50,
	        // 50) and pt (53, 48) move the rectangle by (3, -2).
	        int dx = pt.x - lastPoint.x;
	        int dy = pt.y - lastPoint.y;
		    
	        lastPoint.x = pt.x;
	        lastPoint.y = pt.y;

		    switch(selectionMode) {
			// The grabbed handle goes to the absolute pointer position, so width or height can
			// turn negative; draw still shows the normalized outline.
			case SIZE:
	       	    if(fview.getSelection() != null) {
	                fview.getSelection().moveHandleTo(point, resizedObjectHandle);
	        	    fview.repaint();
	       	    }
				break;
			case MOVE:
				if(fview.getSelection() != null) {
		            fview.getSelection().move(dx, dy);
		        }
		        fview.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
				fview.repaint();
				break;
			case NONE:
				// do nothing
				break;
			default:
				throw new AssertionError();
			
		}
	}
}
	
	@Override
	public final void onMouseUp(MouseEvent e, Point pt) {
		if(!(e.getSource() instanceof NFingerViewBase<?, ?, ?, ?>)) {
			throw new IllegalStateException("NFingerViewBase can listen only to NFingerViewBase mouse events.");
		}
		@SuppressWarnings("unchecked")
		final NFingerViewBase<M, C, D, MN> fview = (NFingerViewBase<M, C, D, MN>)e.getSource();
		
		if(!(SwingUtilities.isLeftMouseButton(e))) {
			return;
		}
		
		// The release point sets the final angle, then the arrow state is cleared so later moves
		// stop rotating; selectionMode is left for the next press to reset.
		if(isAllowTurn() && isAngleSelectionStarted() && ((selectedMinutiaArrowIndex != -1) || (selectedCoreArrowIndex != -1))) {
		    if(selectedMinutiaArrowIndex == -1) {
		    	fview.setCore(selectedCoreArrowIndex, calculateAngleChange(
		    		fview, 
        			fview.convertToCore(fview.getNativeCores().get(selectedCoreArrowIndex)), 
        			pt));
		    } else {
		    	fview.setMinutia(selectedMinutiaArrowIndex, calculateAngleChange(
		    		fview, 
        			fview.convertToMinutia(fview.getNativeMinutiae().get(selectedMinutiaArrowIndex)), 
        			pt));
		    }
		    selectedCoreArrowIndex = -1;
		    selectedMinutiaArrowIndex = -1;
		    setAngleSelectionStarted(false);
		}
	}
	
	@Override
	public void onPaint(Graphics g) {
		// nothing to do
	}
}
