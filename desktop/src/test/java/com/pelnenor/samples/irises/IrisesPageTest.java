/*
 * Checks that an eye image opened from a file on the irises page of the enrollment wizard becomes
 * a template enrolled in the local database.
 */
package com.pelnenor.samples.irises;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.assertEnrolled;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.awaitLabel;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.edt;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollment;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.open;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.png;

import com.pelnenor.biometrics.NEExtractorTest;
import com.pelnenor.samples.wizard.NWizardContainer;

import org.ciscavate.cjwizard.WizardPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The irises page of the enrollment wizard: an iris from an image file.
 */
public class IrisesPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void irisFromFileIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("iris");
		WizardPage page = current(wc);
		// The first Iris component on the page is selected on the event thread before the file is
		// opened.
		edt(() -> {
			find(page, Iris.class, null).setSelected(true);
			return null;
		});
		open(page, "Open", png(folder.newFile(), NEExtractorTest.eye(41, 0)));
		// Waits for up to 30 seconds for a label whose whole text is this status.
		awaitLabel(page, "Template created.");
		assertEnrolled(wc, "iris-file");
	}
}
