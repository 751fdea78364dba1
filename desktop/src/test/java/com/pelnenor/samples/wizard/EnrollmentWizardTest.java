package com.pelnenor.samples.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.biometrics.NFExtractorTest;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.fingers.FingersPage;
import com.pelnenor.samples.fingers.HandSegmentSelector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.ciscavate.cjwizard.PageFactory;
import org.ciscavate.cjwizard.WizardPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelnenor.biometrics.NFPosition;

/**
 * The enrollment wizard behind the licence check (which leaves every modality "not activated"):
 * the tests put what the selection page would put and drive the pages that follow through their
 * own buttons, up to the result in the local database. The helpers here serve the other wizard
 * tests too.
 */
public class EnrollmentWizardTest {

	static {
		// The settings and the local database go to a new folder, before the sample's classes read it.
		try {
			System.setProperty("user.home", Files.createTempDirectory("samples-home").toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs the call on the event thread and gives its value. */
	public static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		Object[] value = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				value[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T result = (T) value[0];
		return result;
	}

	/** Clicks the button on the event thread. */
	public static void click(AbstractButton button) throws Exception {
		edt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Waits up to half a minute until the condition, checked on the event thread, holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!edt(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; message: " + answer(null).get(1, TimeUnit.SECONDS));
			}
			Thread.sleep(50);
		}
	}

	/** The first component of the type under the root whose text (null: any) is the given one. */
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			String own = c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
			if (type.isInstance(c) && (text == null || text.equals(own))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the next modal dialog as a user would: a file chooser takes the file and approves, a
	 * message box or question is closed with Yes/OK. Gives the message box's text ("" for a chooser).
	 */
	public static CompletableFuture<String> answer(File file) {
		CompletableFuture<String> said = new CompletableFuture<>();
		Thread t = new Thread(() -> {
			try {
				while (!said.isDone()) {
					Thread.sleep(50);
					edt(() -> {
						for (Window w : Window.getWindows()) {
							if (!(w instanceof JDialog) || !w.isShowing() || said.isDone()) {
								continue;
							}
							JFileChooser chooser = find(w, JFileChooser.class, null);
							JOptionPane pane = find(w, JOptionPane.class, null);
							if (chooser != null) {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
								said.complete("");
							} else if (pane != null) {
								said.complete(String.valueOf(pane.getMessage()));
								pane.setValue(JOptionPane.YES_OPTION);
							}
						}
						return null;
					});
				}
			} catch (Exception e) {
				said.completeExceptionally(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return said;
	}

	/** Writes the image as a PNG file. */
	public static File png(File file, BufferedImage image) throws Exception {
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Starts the scenario's wizard as the main menu does, and gives its container. */
	public static NWizardContainer start(WizardScenario scenario, PageFactory factory) throws Exception {
		return edt(() -> {
			WizardData.getInstance().setScenario(scenario);
			return find(new Wizard(scenario.toString(), factory), NWizardContainer.class, null);
		});
	}

	/**
	 * Does what the selection page does on Next when the boxes are ticked (they can't be: the
	 * licence refuses every modality): the wizard settings name the modalities, and the wizard goes
	 * to the page the factory gives next.
	 */
	public static WizardPage choose(NWizardContainer wc, PageFactory factory, String... modalities) throws Exception {
		return edt(() -> {
			for (String key : new String[] {"finger", "face", "iris", "palms", "voices"}) {
				wc.getSettings().put(key, java.util.Arrays.asList(modalities).contains(key));
			}
			WizardPage page = factory.createPage(wc.getPath(), wc.getSettings());
			wc.visitPage(page);
			return page;
		});
	}

	/** The page the wizard shows. */
	public static WizardPage current(NWizardContainer wc) throws Exception {
		return edt(() -> {
			List<WizardPage> path = wc.getPath();
			return path.get(path.size() - 1);
		});
	}

	/** Waits for the result page and gives its text; Finish then ends the wizard. */
	public static String result(NWizardContainer wc) throws Exception {
		await(() -> current(wc) instanceof ResultPage && !find(current(wc), JTextArea.class, null).getText().isEmpty());
		String text = edt(() -> find(current(wc), JTextArea.class, null).getText());
		click(find(wc, AbstractButton.class, "Finish"));
		return text;
	}

	/** Opens the image on the fingers page at the right thumb and waits for its record. */
	public static void addFinger(FingersPage page, File image) throws Exception {
		click(find(page, AbstractButton.class, "Files"));
		edt(() -> {
			find(page, HandSegmentSelector.class, null).setSelected(NFPosition.RIGHT_THUMB, true);
			return null;
		});
		CompletableFuture<String> chooser = answer(image);
		click(find(page, AbstractButton.class, "Open"));
		chooser.get(60, TimeUnit.SECONDS);
		await(() -> find(page, JList.class, null).getModel().getSize() == 1);
	}

	/** At the enrollment summary: the template id, the duplicate check, Next; gives the result text. */
	public static String enroll(NWizardContainer wc, String id) throws Exception {
		click(find(wc, AbstractButton.class, "Next >"));
		WizardPage summary = current(wc);
		assertTrue(summary instanceof EnrollmentSummaryPage);
		edt(() -> {
			find(summary, JTextField.class, null).setText(id);
			find(summary, JCheckBox.class, "Check For Duplicates").setSelected(true);
			return null;
		});
		click(find(wc, AbstractButton.class, "Next >"));
		return result(wc);
	}

	/** Enrolls the finger of the seed under the id, through the fingers page. */
	public static String enrollFinger(File folder, String id, long seed) throws Exception {
		EnrollmentPageFactory factory = edt(EnrollmentPageFactory::new);
		NWizardContainer wc = start(WizardScenario.ENROLLMENT, factory);
		FingersPage page = (FingersPage) choose(wc, factory, "finger");
		addFinger(page, png(new File(folder, id + ".png"), NFExtractorTest.ridges(seed)));
		return enroll(wc, id);
	}

	@Test
	public void fingerFromFileIsEnrolledAfterDuplicateCheck() throws Exception {
		String text = enrollFinger(folder.getRoot(), "finger-file", 1);
		assertEquals("No template duplicates were found.\nTemplate was enrolled into database.", text);
		assertTrue(Database.getInstance().getContainsTemplate("finger-file"));
	}

	@Test
	public void sameFingerAgainIsFoundDuplicateAndNotEnrolled() throws Exception {
		enrollFinger(folder.getRoot(), "finger-once", 2);
		String text = enrollFinger(folder.getRoot(), "finger-twice", 2);
		assertEquals("Duplicate template was found.\nTemplate was not enrolled into database.", text);
		assertFalse(Database.getInstance().getContainsTemplate("finger-twice"));
	}

	@Test
	public void templateSavedFromSummaryIsEnrolledAsExistingTemplate() throws Exception {
		EnrollmentPageFactory factory = edt(EnrollmentPageFactory::new);
		NWizardContainer wc = start(WizardScenario.ENROLLMENT, factory);
		addFinger((FingersPage) choose(wc, factory, "finger"), png(folder.newFile(), NFExtractorTest.ridges(3)));
		click(find(wc, AbstractButton.class, "Next >"));
		File saved = new File(folder.getRoot(), "saved.dat");
		CompletableFuture<String> chooser = answer(saved);
		click(find(current(wc), AbstractButton.class, "Save To File"));
		chooser.get(60, TimeUnit.SECONDS);
		click(find(wc, AbstractButton.class, "Cancel"));
		assertEquals(1, new NTemplate(ByteBuffer.wrap(Files.readAllBytes(saved.toPath()))).getFingers().getRecords().size());

		factory = edt(EnrollmentPageFactory::new);
		wc = start(WizardScenario.ENROLLMENT, factory);
		WizardPage select = current(wc);
		click(find(select, AbstractButton.class, "Enroll existing template"));
		chooser = answer(saved);
		click(find(select, AbstractButton.class, "Browse..."));
		chooser.get(60, TimeUnit.SECONDS);
		assertEquals("No template duplicates were found.\nTemplate was enrolled into database.", enroll(wc, "existing"));
		assertEquals(1, Database.getInstance().getTemplate("existing").getFingers().getRecords().size());
	}

	@Test
	public void noModalityCanBeChosenWhileTheLicenceRefusesThem() throws Exception {
		NWizardContainer wc = start(WizardScenario.ENROLLMENT, edt(EnrollmentPageFactory::new));
		WizardPage select = current(wc);
		assertTrue(select instanceof SelectModalityPage);
		JCheckBox fingers = find(select, JCheckBox.class, "Fingers (not activated)");
		assertFalse(edt(fingers::isEnabled));
		assertFalse(edt(find(wc, AbstractButton.class, "Next >")::isEnabled));
		click(find(select, AbstractButton.class, "Enroll existing template"));
		assertFalse(edt(find(wc, AbstractButton.class, "Next >")::isEnabled));
		click(find(wc, AbstractButton.class, "Cancel"));
	}

	@Test
	public void emptyTemplateIdIsRefused() throws Exception {
		EnrollmentPageFactory factory = edt(EnrollmentPageFactory::new);
		NWizardContainer wc = start(WizardScenario.ENROLLMENT, factory);
		addFinger((FingersPage) choose(wc, factory, "finger"), png(folder.newFile(), NFExtractorTest.ridges(4)));
		click(find(wc, AbstractButton.class, "Next >"));
		WizardPage summary = current(wc);
		edt(() -> {
			find(summary, JTextField.class, null).setText("  ");
			return null;
		});
		CompletableFuture<String> message = answer(null);
		click(find(wc, AbstractButton.class, "Next >"));
		assertEquals("Please enter template ID.", message.get(60, TimeUnit.SECONDS));
		assertTrue(current(wc) == summary);
		click(find(wc, AbstractButton.class, "Cancel"));
	}
}
