package com.pelnenor.samples.swing;

import javax.swing.Icon;

/**
 * A group of the biometric tree: the record class it holds, its icon and its title.
 */
public final class BiometricTreeModalityGroup {

	private final Class<? extends BiometricRecord> recordClass;
	private final Icon icon;
	private final String title;

	public BiometricTreeModalityGroup(Class<? extends BiometricRecord> recordClass, Icon icon, String title) {
		this.recordClass = recordClass;
		this.icon = icon;
		this.title = title;
	}

	public Class<? extends BiometricRecord> getRecordClass() {
		return recordClass;
	}

	public Icon getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
