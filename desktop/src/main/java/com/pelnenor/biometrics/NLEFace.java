package com.pelnenor.biometrics;

import java.awt.Rectangle;

/**
 * A face found by NLExtractor.detectFaces: its bounding rectangle, its head rotation and the
 * detection confidence. The rectangle and the rotation are this object's own, so a change made
 * through their getters changes the face.
 */
public final class NLEFace {

	private final Rectangle rectangle = new Rectangle();
	private final NLERotation rotation = new NLERotation();

	public double confidence;

	public Rectangle getRectangle() {
		return rectangle;
	}

	public NLERotation getRotation() {
		return rotation;
	}
}
