package com.pelnenor.samples.palms;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.assertEnrolled;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.awaitRecord;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.click;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollment;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.open;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.png;

import com.pelnenor.biometrics.NFExtractorTest;
import com.pelnenor.samples.wizard.NWizardContainer;

import javax.swing.AbstractButton;

import org.ciscavate.cjwizard.WizardPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The palms page of the enrollment wizard: a palm print from an image file and from the stand-in
 * palm scanner, at the position the page preselects.
 */
public class PalmsPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void palmFromFileIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("palms");
		WizardPage page = current(wc);
		click(find(page, AbstractButton.class, "Files"));
		open(page, "Open", png(folder.newFile(), NFExtractorTest.ridges(51)));
		awaitRecord(page);
		assertEnrolled(wc, "palm-file");
	}

	@Test
	public void palmFromScannerIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("palms");
		WizardPage page = current(wc);
		click(find(page, AbstractButton.class, "Capture"));
		awaitRecord(page);
		assertEnrolled(wc, "palm-scanner");
	}
}
