/*
 * Deprecated serializable holder for iris segmentation results: two fixed arrays of 32 points,
 * each starting at (0, 0), plus public availability flags defaulting to false.
 */
package com.pelnenor.biometrics;

import java.awt.Point;
import java.io.Serializable;

@Deprecated
public final class NEESegmentationDetails implements Serializable {

	private static final long serialVersionUID = 3585115530546750702L;
	public static final int BOUNDARY_POINT_COUNT = 32;

	private Point[] innerBoundaryPoints;

	private Point[] outerBoundaryPoints;

	public boolean innerBoundaryAvailable;

	public boolean outerBoundaryAvailable;

	public NEESegmentationDetails() {
		innerBoundaryPoints = new Point[BOUNDARY_POINT_COUNT];
		for (int i = 0; i < BOUNDARY_POINT_COUNT; i++) {
			innerBoundaryPoints[i] = new Point(0, 0);
		}
		outerBoundaryPoints = new Point[BOUNDARY_POINT_COUNT];
		for (int i = 0; i < BOUNDARY_POINT_COUNT; i++) {
			outerBoundaryPoints[i] = new Point(0, 0);
		}
	}

	/**
	 * Both getters return the internal arrays themselves, so callers' edits change this object
	 * directly.
	 */
	public Point[] getInnerBoundaryPoints() {
		return innerBoundaryPoints;
	}

	public Point[] getOuterBoundaryPoints() {
		return outerBoundaryPoints;
	}


}
