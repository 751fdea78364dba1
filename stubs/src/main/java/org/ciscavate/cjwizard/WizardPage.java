/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard;

import java.util.List;

import javax.swing.JPanel;

/**
 * One page of a wizard.
 */
public class WizardPage extends JPanel {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	private WizardContainer container;

	public WizardPage(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Called each time the page is about to be shown; the path ends with this page.
	 */
	public void rendering(List<WizardPage> path, WizardSettings settings) {
	}

	/**
	 * Called when the wizard leaves the page forward or finishes, to store the page's values.
	 */
	public void updateSettings(WizardSettings settings) {
	}

	public WizardController getController() {
		return container;
	}

	void setContainer(WizardContainer container) {
		this.container = container;
	}

	protected void setNextEnabled(boolean enabled) {
		container.nextButton.setEnabled(enabled);
	}

	protected void setPrevEnabled(boolean enabled) {
		container.prevButton.setEnabled(enabled);
	}

	protected void setFinishEnabled(boolean enabled) {
		container.finishButton.setEnabled(enabled);
	}
}
