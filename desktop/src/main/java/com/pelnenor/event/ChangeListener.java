package com.pelnenor.event;

import java.util.EventListener;

/**
 * Listens to changes of an object's state.
 */
public interface ChangeListener extends EventListener {

	void stateChanged(ChangeEvent e);
}
