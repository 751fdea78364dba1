package com.pelnenor.event;

import java.util.EventObject;

/**
 * Generic event that notifies about some changes.
 *
 */
public class ChangeEvent extends EventObject {

	/**
	 * A fixed UID keeps the serialized form independent of a computed default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * EventObject throws IllegalArgumentException when source is null.
	 */
	public ChangeEvent(final Object source) {
		super(source);
	}

}
