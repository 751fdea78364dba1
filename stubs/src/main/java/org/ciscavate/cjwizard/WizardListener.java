/*
 * Stand-in for the cjwizard library (package org.ciscavate.cjwizard), which no registry serves:
 * a small working replacement with only the members that the sample program calls.
 */
package org.ciscavate.cjwizard;

import java.util.List;

/**
 * Told when a wizard shows another page, is finished or is cancelled.
 */
public interface WizardListener {

	void onPageChanged(WizardPage newPage, List<WizardPage> path);

	void onFinished(List<WizardPage> path, WizardSettings settings);

	void onCanceled(List<WizardPage> path, WizardSettings settings);
}
