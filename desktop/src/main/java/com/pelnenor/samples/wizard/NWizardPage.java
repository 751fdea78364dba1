package com.pelnenor.samples.wizard;

import org.ciscavate.cjwizard.WizardPage;

/**
 * A page of the sample's wizards: the wizard moves on from it only when it validates, and disposes
 * it when the wizard ends.
 */
public abstract class NWizardPage extends WizardPage {

	private static final long serialVersionUID = 1L;

	public NWizardPage(String title, String description) {
		super(title, description);
	}

	/**
	 * Whether the wizard may leave the page; true unless a page says otherwise.
	 */
	public boolean validatePage() {
		return true;
	}

	/**
	 * Releases what the page holds; called when the wizard is finished or cancelled.
	 */
	public abstract void dispose();
}
