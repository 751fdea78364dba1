/*
 * Drives the voice page of the enrollment wizard. A WAV file and a microphone recording must each
 * be enrolled. Choosing the second entry in the format list must reach the selected microphone. A
 * file that holds no sound must raise exactly one message with a fixed text.
 */
package com.pelnenor.samples.voices;

import static com.pelnenor.samples.wizard.EnrollmentWizardTest.assertEnrolled;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.await;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.awaitLabel;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.click;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.current;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.enrollment;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.find;
import static com.pelnenor.samples.wizard.EnrollmentWizardTest.open;
import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.NSExtractorTest;
import com.pelnenor.devices.NMicrophone;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.Ui;
import com.pelnenor.samples.wizard.NWizardContainer;

import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.ciscavate.cjwizard.WizardPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The voice page of the enrollment wizard: the first phrase said in a sound file and into the
 * stand-in microphone, and a file that is no sound.
 */
public class VoicesPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void voiceFromFileIsEnrolledWithPhrase() throws Exception {
		NWizardContainer wc = enrollment("voices");
		WizardPage page = current(wc);
		click(find(page, AbstractButton.class, "Sound file:"));
		open(page, "Open", NSExtractorTest.wav(folder.newFile(), 61, false));
		awaitLabel(page, "Template created!");
		assertEnrolled(wc, "voice-file");
		// The stored template must hold exactly one voice record, the one made from the file.
		assertEquals(1, Database.getInstance().getTemplate("voice-file").getVoices().getRecords().size());
	}

	@Test
	public void voiceFromMicrophoneIsEnrolled() throws Exception {
		NWizardContainer wc = enrollment("voices");
		WizardPage page = current(wc);
		click(find(page, AbstractButton.class, "Start"));
		awaitLabel(page, "Template created!");
		assertEnrolled(wc, "voice-microphone");
	}

	@Test
	public void formatChosenForTheMicrophoneIsTheOneItCaptures() throws Exception {
		NWizardContainer wc = enrollment("voices");
		WizardPage page = current(wc);
		// The combos are looked up only once a label reading exactly NONE is shown.
		awaitLabel(page, "NONE");
		// The formats combo is the one whose first item is an NAudioFormat and that offers more
		// than one item, so index 1 below exists.
		JComboBox<?> formats = Ui.find(page, JComboBox.class, c -> c.getItemCount() > 1 && c.getItemAt(0) instanceof NAudioFormat);
		// The microphone is the selected item of the combo whose selection is an NMicrophone.
		NMicrophone microphone = (NMicrophone) Ui.onEdt(() -> Ui.find(page, JComboBox.class, c -> c.getSelectedItem() instanceof NMicrophone).getSelectedItem());
		// Selecting index 1 and reading it back in one event-thread call gives the exact object
		// that is later compared with the microphone's current format.
		Object chosen = Ui.onEdt(() -> {
			formats.setSelectedIndex(1);
			return formats.getSelectedItem();
		});
		// Polls instead of asserting once, giving the page up to 30 seconds to apply the chosen
		// format to the microphone.
		await(() -> chosen.equals(microphone.getCurrentFormat()));
		// Cancel closes the wizard, since this test enrolls nothing.
		click(find(wc, AbstractButton.class, "Cancel"));
	}

	@Test
	public void fileThatIsNoSoundIsToldAndNotRead() throws Exception {
		WizardPage page = current(enrollment("voices"));
		click(find(page, AbstractButton.class, "Sound file:"));
		// The message box is answered with OK_OPTION; the end of the block closes the answering
		// object.
		try (Ui.Answers ok = Ui.answering(JOptionPane.OK_OPTION)) {
			open(page, "Open", Files.writeString(folder.newFile().toPath(), "not a sound").toFile());
			// Exactly one message, with this whole text, must have been shown.
			assertEquals(Arrays.asList("Specified file can not be read as a sound. Please select another file and retry."), ok.messages);
		}
	}
}
