/*
 * Checks that a finger captured from the scanner on the enrollment wizard's fingers page is
 * enrolled in the local database after the duplicate check.
 */
package com.pelnenor.samples.fingers;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.assertEnrolled;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.awaitRecord;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.click;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.edt;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollment;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;

import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.samples.wizard.NWizardContainer;

import javax.swing.AbstractButton;

import org.ciscavate.cjwizard.WizardPage;
import org.junit.Test;

/**
 * The fingers page of the enrollment wizard with the stand-in finger scanner (from a file: see
 * EnrollmentWizardTest).
 */
public class FingersPageTest {

	@Test
	public void fingerFromScannerIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("finger");
		WizardPage page = current(wc);
		// The hand selector is a Swing component, so the left index finger is ticked on the event
		// thread; edt expects a value, hence the null.
		edt(() -> {
			find(page, HandSegmentSelector.class, null).setSelected(NFPosition.LEFT_INDEX_FINGER, true);
			return null;
		});
		click(find(page, AbstractButton.class, "Capture"));
		// Waits until the page's first record list holds exactly one entry, the captured finger.
		awaitRecord(page);
		assertEnrolled(wc, "finger-scanner");
	}
}
