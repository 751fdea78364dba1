package com.pelnenor.util;

/**
 * A pair of indexes, for example of two minutiae that match each other.
 */
public final class NIndexPair {

	public int index1;
	public int index2;

	public NIndexPair(int index1, int index2) {
		this.index1 = index1;
		this.index2 = index2;
	}
}
