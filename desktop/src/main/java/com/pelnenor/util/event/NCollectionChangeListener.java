package com.pelnenor.util.event;

import java.util.EventListener;

/**
 * Listens to changes of a native collection.
 */
public interface NCollectionChangeListener extends EventListener {

	void collectionChanged(NCollectionChangeEvent event);
}
