package com.pelnenor.biometrics.swing;

import java.awt.Point;
import java.util.EventObject;

/**
 * Tells that the user has drawn a new feature on a fingerprint view, from the point where the drag
 * started to the point where it ended.
 */
public final class FeatureAddEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FeatureAddEvent(NFingerViewBase<?, ?, ?, ?> source, Point startPoint, Point endPoint) {
		super(source);
	}
}
