/*
 * Orders and compares tree vertices by index alone: compareTo, equals and hashCode ignore color,
 * so two vertices with the same index but different colors are equal and collide in hash-based
 * collections.
 */
package com.pelnenor.biometrics.swing;

import java.awt.Color;

/**
 * Tree vertex identified by its index, with an associated color.
 */
public final class TreeVertex implements Comparable<TreeVertex> {
	
// ===========================================================
// Public fields and constructors
// ===========================================================
	
	/**
	 * Vertex color
	 */
	public Color color;
	
	/**
	 * Vertex index
	 */
	public int index;
	
	public TreeVertex(int index, Color color) {
		super();
		this.index = index;
		this.color = color;
	}

// ===========================================================
// Public methods
// ===========================================================	
	
	@Override
	public int compareTo(TreeVertex o) {
		if (this.index < o.index) {
			return -1;
		} else if (this.index > o.index) {
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		// Index 3 gives 53 * 7 + 3 = 374.
		hash = 53 * hash + index;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof TreeVertex)) {
			return false;
		}
		
		TreeVertex other = (TreeVertex) obj;

		if (this.index != other.index) {
			return false;
		}
		return true;
	}

}
