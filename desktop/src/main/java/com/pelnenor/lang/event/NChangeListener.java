package com.pelnenor.lang.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listens to an object before and after it changes.
 */
public interface NChangeListener extends EventListener {

	void changing(EventObject e);

	void changed(EventObject e);
}
