/*
 * Event object that pairs the component raising it with the selected FingerRecord, which the
 * constructor stores as given without any checks.
 */
package com.pelnenor.samples.fingers.event;

import com.pelnenor.samples.fingers.FingerRecord;

import java.util.EventObject;

public class FingerSelectionEvent extends EventObject {

	private FingerRecord finger;

	public FingerSelectionEvent(Object source, FingerRecord finger) {
		super(source);
		this.finger = finger;
	}

	public FingerRecord getFinger() {
		return finger;
	}

}
