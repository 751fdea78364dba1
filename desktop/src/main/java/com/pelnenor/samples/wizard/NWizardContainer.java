/*
 * Extends the wizard container so that the page at the end of the path must pass validatePage
 * before the user moves forward or back. Cancel and finish release each page's resources and clear
 * the shared WizardData before the base class runs.
 */
package com.pelnenor.samples.wizard;

import org.ciscavate.cjwizard.PageFactory;
import org.ciscavate.cjwizard.WizardContainer;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.pagetemplates.PageTemplate;

public class NWizardContainer extends WizardContainer {

	public NWizardContainer(PageFactory pageFactory) {
		super(pageFactory);
	}

	public NWizardContainer(PageFactory pageFactory, PageTemplate pageTemplate) {
		super(pageFactory, pageTemplate);
	}

	/**
	 * This releases resources consumed by this object.
	 */
	private void dispose() {
		// Only NWizardPage instances have a dispose method, so other page types in the path are
		// skipped.
		if (getPath().size() > 0) {
			for (WizardPage wizardPage : getPath()) {
				if (wizardPage instanceof NWizardPage) {
					((NWizardPage)wizardPage).dispose();
				}
			}
		}
		WizardData.getInstance().clear();
		// Asks the JVM for a collection once page resources and shared data are released; it is
		// only a request.
		System.gc();
	}

	@Override
	public void next() {
		// Only the last page in the path is checked. An empty path skips validation and goes
		// straight to the base step.
		if (0 != getPath().size()) {
			WizardPage lastPage = getPath().get(getPath().size() - 1);
			if (lastPage instanceof NWizardPage && !((NWizardPage)lastPage).validatePage()) {
				return;
			}
		}

		super.next();
	}

	@Override
	public void prev() {
		if (0 != getPath().size()) {
			WizardPage lastPage = getPath().get(getPath().size() - 1);
			if (lastPage instanceof NWizardPage && !((NWizardPage)lastPage).validatePage()) {
				return;
			}
		}
		super.prev();
	}

	@Override
	public void cancel() {
		// Cleanup runs before the base cancel, while getPath still lists the visited pages.
		dispose();
		super.cancel();
	}

	@Override
	public void finish() {
		dispose();
		super.finish();
	}
}
