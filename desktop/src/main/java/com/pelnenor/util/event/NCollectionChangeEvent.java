package com.pelnenor.util.event;

import com.pelnenor.util.NCollectionChangedAction;

import java.util.EventObject;
import java.util.List;

/**
 * Tells what changed in a collection; the source is the collection.
 */
public class NCollectionChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final NCollectionChangedAction action;
	private final List<?> newItems;
	private final List<?> oldItems;

	public NCollectionChangeEvent(Object source, NCollectionChangedAction action, List<?> newItems, List<?> oldItems) {
		super(source);
		this.action = action;
		this.newItems = newItems;
		this.oldItems = oldItems;
	}

	public NCollectionChangedAction getAction() {
		return action;
	}

	/**
	 * The items that were added; empty for other actions.
	 */
	public List<?> getNewItems() {
		return newItems;
	}

	/**
	 * The items that were removed; empty for other actions.
	 */
	public List<?> getOldItems() {
		return oldItems;
	}
}
