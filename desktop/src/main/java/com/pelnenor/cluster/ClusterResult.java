package com.pelnenor.cluster;

/**
 * One match found by the matching server: the id of the matched template and its similarity
 * score.
 */
public final class ClusterResult {

	private final String id;
	private final int similarity;

	public ClusterResult(String id, int similarity) {
		this.id = id;
		this.similarity = similarity;
	}

	public String getId() {
		return id;
	}

	public int getSimilarity() {
		return similarity;
	}
}
