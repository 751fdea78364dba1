package com.pelnenor.biometrics.swing;

import java.util.EventObject;

/**
 * 
 * Event sent when a segment manipulation has ended.
 */
public class SegmentManipulationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with parameter.
	 * 
	 * @param source An Object which represent source.
	 */
	public SegmentManipulationEvent(Object source) {
		// EventObject throws IllegalArgumentException when source is null.
		super(source);
	}
	
	
}
