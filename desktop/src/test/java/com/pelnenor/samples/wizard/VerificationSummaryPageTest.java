/*
 * Drives the verification wizard through EnrollmentWizardTest's helpers. summary() builds the
 * wizard for the verification scenario, loads a finger image made from a seed and moves on to the
 * summary page. verify() then opens the database browser with the summary's "..." button, selects
 * the row with the wanted id, confirms with OK and reads the result after Next. Each test enrolls
 * one seed first: the same seed must be verified, and another seed must not.
 */
package com.pelnenor.samples.wizard;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.addFinger;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.answer;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.click;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.edt;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollFinger;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.png;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.result;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.wizard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NFExtractorTest;
import com.pelnenor.samples.connection.LocalDatabaseBrowserPanel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.ciscavate.cjwizard.WizardPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The verification wizard behind the licence check: a finger from a file, the id chosen in the
 * database browser that the summary opens, the verification and the result.
 */
public class VerificationSummaryPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The verification wizard at its summary, with the finger of the seed. */
	private NWizardContainer summary(long seed) throws Exception {
		NWizardContainer wc = wizard(WizardScenario.VERIFICATION, VerificationPageFactory::new, "finger");
		addFinger(current(wc), png(folder.newFile(), NFExtractorTest.ridges(seed)));
		click(find(wc, AbstractButton.class, "Next >"));
		assertTrue(current(wc) instanceof VerificationSummaryPage);
		return wc;
	}

	/** Verifies the finger of the seed with the id chosen in the database browser; gives the result text. */
	private String verify(long seed, String id) throws Exception {
		NWizardContainer wc = summary(seed);
		edt(() -> {
			// Runs on the event thread and gives PanelStack a main frame only when it has none, so
			// a frame set earlier is kept.
			if (PanelStack.getInstance().getMainframe() == null) {
				PanelStack.getInstance().setMainframe(new JPanel());
			}
			return null;
		});
		click(find(current(wc), AbstractButton.class, "..."));
		// The browser is taken as the stack's current panel just after the click; the cast fails
		// if some other panel is on top.
		LocalDatabaseBrowserPanel browser = (LocalDatabaseBrowserPanel) edt(PanelStack.getInstance()::getCurrentPanel);
		edt(() -> {
			JTable table = find(browser, JTable.class, null);
			// Each matching row replaces the selection, so with duplicate ids the last one stays
			// selected; with no match nothing is selected.
			for (int row = 0; row < table.getRowCount(); row++) {
				if (id.equals(table.getValueAt(row, 0))) {
					table.setRowSelectionInterval(row, row);
				}
			}
			return null;
		});
		click(find(browser, AbstractButton.class, "OK"));
		// The summary's text field must hold the chosen id before Next, so a browser that passes
		// nothing back fails here rather than as a wrong result.
		assertEquals(id, edt(find(current(wc), JTextField.class, null)::getText));
		click(find(wc, AbstractButton.class, "Next >"));
		return result(wc);
	}

	@Test
	public void sameFingerIsVerified() throws Exception {
		enrollFinger(folder.getRoot(), "verified", 21);
		// The score must be a positive integer without a leading zero: 48 passes, while 0 or 07
		// fails.
		assertTrue(verify(21, "verified").matches("Template verified.\n\tID: verified\n\tScore: [1-9][0-9]*"));
	}

	@Test
	public void otherFingerIsNotVerified() throws Exception {
		enrollFinger(folder.getRoot(), "not-verified", 22);
		assertEquals("Template was not verified.", verify(23, "not-verified"));
	}

	@Test
	public void emptyTemplateIdIsRefused() throws Exception {
		NWizardContainer wc = summary(24);
		WizardPage page = current(wc);
		// The future is made before Next is clicked, so the message shown during that click is
		// caught; get waits at most 30 seconds for it.
		CompletableFuture<String> message = answer(null);
		click(find(wc, AbstractButton.class, "Next >"));
		assertEquals("Please enter template ID to verify with.", message.get(30, TimeUnit.SECONDS));
		// The same page instance means the refused Next did not advance the wizard.
		assertTrue(current(wc) == page);
		click(find(wc, AbstractButton.class, "Cancel"));
	}
}
