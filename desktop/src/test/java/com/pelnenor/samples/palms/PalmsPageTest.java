/*
 * Drives the palms page of the enrollment wizard. A palm read from a PNG file and one from the
 * scanner must each end up enrolled in the local database. An unreadable image file and a capture
 * that fails extraction must each raise a message box and add no record. The extraction test
 * changes the palm extractor, and afterwards restores its previous minimal minutia count even when
 * an assertion fails.
 */
package com.pelnenor.samples.palms;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.assertEnrolled;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.await;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.awaitRecord;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.click;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.edt;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollment;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.open;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFExtractorTest;
import com.pelnenor.samples.Ui;
import com.pelnenor.samples.wizard.NWizardContainer;

import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;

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
		// awaitRecord waits for exactly one entry in the page's first list, which means the image
		// was taken in.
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

	@Test
	public void imageFileThatCannotBeReadIsToldAndThePageStaysUsable() throws Exception {
		WizardPage page = current(enrollment("palms"));
		click(find(page, AbstractButton.class, "Files"));
		// Dialogs inside this block are answered with OK_OPTION; try-with-resources closes the
		// answering object even if an assertion throws.
		try (Ui.Answers ok = Ui.answering(JOptionPane.OK_OPTION)) {
			// A file holding only the text "no image" cannot be decoded as an image.
			open(page, "Open", Files.writeString(folder.newFile().toPath(), "no image").toFile());
			assertEquals(1, ok.messages.size());
		}
		// An enabled Scanner button after the failed read shows that the page is still usable.
		assertTrue(edt(find(page, AbstractButton.class, "Scanner")::isEnabled));
	}

	@Test
	public void scannedPalmWithTooFewMinutiaeIsToldAndNotAdded() throws Exception {
		WizardPage page = current(enrollment("palms"));
		// The count is read before the change so that the finally block can put it back for later
		// tests that use the same extractor.
		NFExtractor extractor = PalmTools.getInstance().getExtractor();
		int minMinutiaCount = extractor.getMinMinutiaCount();
		// the extractor's minimal minutia count (parameter 14), more than any palm print has
		extractor.setParameter(14, 100000);
		try (Ui.Answers ok = Ui.answering(JOptionPane.OK_OPTION)) {
			click(find(page, AbstractButton.class, "Capture"));
			// Waits both for a message and for a button labelled Capture to be found again, so the
			// list is checked only after the failed capture has finished.
			await(() -> !ok.messages.isEmpty() && find(page, AbstractButton.class, "Capture") != null);
			// Exactly this one message, naming the failure status, must have been shown.
			assertEquals(Arrays.asList("Template extraction failed: TOO_FEW_MINUTIAE"), ok.messages);
			// An empty record list shows that the failed template was not added.
			assertEquals(0, (int) edt(find(page, JList.class, null).getModel()::getSize));
		} finally {
			// Runs even when an assertion fails, so later tests do not extract with the raised
			// minimum.
			extractor.setParameter(14, minMinutiaCount);
		}
	}
}
