/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard;

/**
 * What a page may ask of the wizard that shows it.
 */
public interface WizardController {

	WizardSettings getSettings();

	void next();

	/**
	 * Shows the given page: back to it when it is on the path, else as the next one.
	 */
	void visitPage(WizardPage page);
}
