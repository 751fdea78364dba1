package com.pelnenor.samples.matching;

/**
 * A template of the local database that matched: its id and the score.
 */
public final class LocalMatcherResult {

	private final int score;
	private final String id;

	public LocalMatcherResult(int score, String id) {
		this.score = score;
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public String getId() {
		return id;
	}
}
