/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard;

import java.util.List;

/**
 * Gives the page that follows the pages on the path.
 */
public interface PageFactory {

	WizardPage createPage(List<WizardPage> path, WizardSettings settings);
}
