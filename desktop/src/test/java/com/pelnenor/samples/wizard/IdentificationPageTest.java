package com.pelnenor.samples.wizard;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.addFinger;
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
import com.pelnenor.samples.matching.LocalMatcher;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The identification wizard behind the licence check: a finger from a file, the summary, the
 * identification against the local database and the result.
 */
public class IdentificationPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Identifies the finger of the seed and gives the result text. */
	private String identify(long seed) throws Exception {
		NWizardContainer wc = wizard(WizardScenario.IDENTIFICATION, IdentificationPageFactory::new, "finger");
		addFinger(current(wc), png(folder.newFile(), NFExtractorTest.ridges(seed)));
		click(find(wc, AbstractButton.class, "Next >"));
		assertTrue(current(wc) instanceof IdentificationSummaryPage);
		click(find(wc, AbstractButton.class, "Next >"));
		return result(wc);
	}

	@Test
	public void enrolledPersonIsIdentifiedWithScore() throws Exception {
		enrollFinger(folder.getRoot(), "identified", 11);
		assertTrue(identify(11).matches("Template identified\n\tID: identified\n\tScore: [1-9][0-9]*\n\n"));
	}

	@Test
	public void unknownPersonIsNotIdentified() throws Exception {
		enrollFinger(folder.getRoot(), "someone-else", 12);
		assertEquals("Template was not identified.", identify(13));
	}

	@Test
	public void cancelDuringTheIdentificationLeavesTheWizardWhereItWas() throws Exception {
		NWizardContainer wc = wizard(WizardScenario.IDENTIFICATION, IdentificationPageFactory::new, "finger");
		addFinger(current(wc), png(folder.newFile(), NFExtractorTest.ridges(14)));
		click(find(wc, AbstractButton.class, "Next >"));
		// the identification waits for the local matcher, as it would on a long database, until Cancel is pressed
		synchronized (LocalMatcher.getInstance()) {
			edt(() -> {
				find(wc, AbstractButton.class, "Next >").doClick();
				find(wc, AbstractButton.class, "Cancel").doClick();
				return null;
			});
		}
		assertTrue(current(wc) instanceof IdentificationPage);
	}
}
