/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard.pagetemplates;

import java.awt.BorderLayout;

import org.ciscavate.cjwizard.WizardPage;

/**
 * Shows the page alone, filling the template.
 */
public class DefaultPageTemplate extends PageTemplate {

	private static final long serialVersionUID = 1L;

	public DefaultPageTemplate() {
		super.setLayout(new BorderLayout());
	}

	@Override
	public void setPage(WizardPage page) {
		removeAll();
		add(page, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
