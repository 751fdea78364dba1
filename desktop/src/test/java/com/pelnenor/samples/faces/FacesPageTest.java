/*
 * Drives the face page of the enrollment wizard through its own controls and checks that each face
 * ends up in the local database under its own id. Each test opens the wizard at the face page and
 * supplies a face. It then waits for the status label the page shows once a template exists, and
 * goes through the summary with the duplicate check.
 */
package com.pelnenor.samples.faces;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.assertEnrolled;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.await;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.awaitLabel;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.click;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollment;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.open;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.png;

import com.pelnenor.biometrics.NLExtractorTest;
import com.pelnenor.samples.wizard.NWizardContainer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.ciscavate.cjwizard.WizardPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The face page of the enrollment wizard: a face from an image file and from the stand-in camera.
 */
public class FacesPageTest {

	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards, so the PNG written here
	 * does not outlive the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void faceFromFileIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("face");
		WizardPage page = current(wc);
		click(find(page, AbstractButton.class, "Files"));
		// open starts answering the file chooser before it clicks Open, so the dialog raised by
		// the click is approved with this PNG; it throws if no chooser is answered within 30
		// seconds.
		open(page, "Open", png(folder.newFile(), NLExtractorTest.face(31, 160)));
		// awaitLabel compares the whole label text, polling every 50 ms for up to 30 seconds, so
		// the status must match exactly.
		awaitLabel(page, "Extraction succeeded. Template created.");
		assertEnrolled(wc, "face-file");
	}

	@Test
	public void faceFromCameraIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("face");
		WizardPage page = current(wc);
		// Capture is pressed only after the live view reports exactly one face; the label text
		// must match in full.
		await(() -> find(page, JLabel.class, "Live view: 1 face(s) detected.") != null);
		click(find(page, AbstractButton.class, "Capture"));
		awaitLabel(page, "Template created. Live view: 1 face(s) detected.");
		assertEnrolled(wc, "face-camera");
	}
}
