/*
 * Declares the callback that receives a SegmentManipulationEvent when a segment manipulation ends.
 */
package com.pelnenor.biometrics.swing;

import java.util.EventListener;

/**
 * 
 * Listener for segments.
 */
public interface SegmentManipulationListener extends EventListener {
	
	public void segmentManipulationEnded(SegmentManipulationEvent event);
}
