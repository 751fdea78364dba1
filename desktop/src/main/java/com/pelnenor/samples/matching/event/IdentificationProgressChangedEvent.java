package com.pelnenor.samples.matching.event;

import java.util.EventObject;

/**
 * The progress of an identification: the percentage of templates matched so far and how many of
 * them matched.
 */
public final class IdentificationProgressChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int percents;
	private final int templatesFound;

	public IdentificationProgressChangedEvent(Object source, int percents, int templatesFound) {
		super(source);
		this.percents = percents;
		this.templatesFound = templatesFound;
	}
}
