/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard.pagetemplates;

import javax.swing.JPanel;

import org.ciscavate.cjwizard.WizardPage;

/**
 * The panel around the page that a wizard shows.
 */
public abstract class PageTemplate extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract void setPage(WizardPage page);
}
