package com.pelnenor.biometrics.swing;

import java.util.EventListener;

/**
 * Listens for minutia selection events.
 */
public interface MinutiaSelectionListener extends EventListener {
	
	/**
	 * Occurs when the selected minutia index changes.
	 * @param e Event object.
	 */
	void selectedMinutiaIndexChanged(MinutiaSelectionEvent e);
}
