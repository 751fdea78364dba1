package com.pelnenor.samples.voices;

import org.simpleframework.xml.Default;

/**
 * A phrase the user says for voice enrollment: its id (given to the extractor) and its text.
 */
@Default
public final class Phrase {

	private int id;
	private String phrase;

	/**
	 * For the XML reader.
	 */
	private Phrase() {
	}

	public Phrase(int id, String phrase) {
		this.id = id;
		this.phrase = phrase;
	}

	public int getId() {
		return id;
	}

	public String getPhrase() {
		return phrase;
	}

	@Override
	public String toString() {
		return phrase;
	}
}
