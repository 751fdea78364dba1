/*
 * Callback contract through which listeners are handed each finger selection as a
 * FingerSelectionEvent.
 */
package com.pelnenor.samples.fingers.event;

import java.util.EventListener;

public interface FingerListener extends EventListener {

	void fingerSelected(FingerSelectionEvent event);

}
