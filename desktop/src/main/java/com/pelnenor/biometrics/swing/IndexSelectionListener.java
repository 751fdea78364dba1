/*
 * Callback for a change of selected index; it carries no event data.
 */
package com.pelnenor.biometrics.swing;

import java.util.EventListener;

public interface IndexSelectionListener extends EventListener {

	void selectedIndexChanged();
}
