package com.pelnenor.biometrics.swing;

import java.util.EventListener;

/**
 * Listens for feature add events.
 */
public interface FeatureAddListener extends EventListener {
	
	/**
	 * Occurs when the feature has been added.
	 * @param e Event object.
	 */
	void featureAddCompleted(FeatureAddEvent e);
}
