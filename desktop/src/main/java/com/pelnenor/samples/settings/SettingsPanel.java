package com.pelnenor.samples.settings;

import java.awt.Component;

/**
 * One page of the settings, shown by {@link SettingsManagerPanel}.
 */
public interface SettingsPanel {

	/**
	 * Stores the page's values; false keeps the settings open.
	 */
	boolean saveSettings();

	/**
	 * The name of the page in the settings tree.
	 */
	String getDisplayName();

	Component getPanel();

	void loadDefaultSettings();

	void loadSettings();
}
