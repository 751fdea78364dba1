package com.pelnenor.samples.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelnenor.biometrics.NFExtractorTest;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.connection.ConnectionSettings;
import com.pelnenor.samples.fingers.HandSegmentSelector;
import com.pelnenor.samples.matching.LocalMatcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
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

/**
 * The enrollment wizard behind the licence check (which leaves every modality "not activated"):
 * the tests put what the selection page would put and drive the pages that follow through their
 * own buttons, up to the result in the local database. The helpers here serve the other wizard
 * tests too.
 */
public class EnrollmentWizardTest {

	static {
		// The local database (in the test's settings folder, target/home) starts empty in each run,
		// so that the people enrolled in an earlier run are no duplicates.
		try {
			Database.getInstance().getRecords().clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static final String ENROLLED = "No template duplicates were found.\nTemplate was enrolled into database.";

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
				fail("timed out; message box: " + answer(null).completeOnTimeout("none", 1, TimeUnit.SECONDS).get());
			}
			Thread.sleep(50);
		}
	}

	/** The first component of the type under the root whose text (null: any) is the given one. */
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			String own = c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null;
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
	 * It waits half a minute at most, so that it leaves later dialogs alone.
	 */
	public static CompletableFuture<String> answer(File file) {
		CompletableFuture<String> said = new CompletableFuture<String>().orTimeout(30, TimeUnit.SECONDS);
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

	/**
	 * Starts the scenario's wizard as the main menu does; with modalities, does then what the
	 * selection page does on Next when their boxes are ticked (they can't be: the licence refuses
	 * every modality): the wizard settings name them, and the wizard goes to the page the factory
	 * gives next.
	 */
	public static NWizardContainer wizard(WizardScenario scenario, Callable<PageFactory> newFactory, String... modalities) throws Exception {
		return edt(() -> {
			// the program's default: the local database (other tests share the settings)
			ConnectionSettings.getInstance().setUseLocalDatabase(true);
			WizardData.getInstance().setScenario(scenario);
			PageFactory factory = newFactory.call();
			NWizardContainer wc = find(new Wizard(scenario.toString(), factory), NWizardContainer.class, null);
			if (modalities.length > 0) {
				for (String key : new String[] {"finger", "face", "iris", "palms", "voices"}) {
					wc.getSettings().put(key, Arrays.asList(modalities).contains(key));
				}
				wc.visitPage(factory.createPage(wc.getPath(), wc.getSettings()));
			}
			return wc;
		});
	}

	/** The enrollment wizard at the page of the modality. */
	public static NWizardContainer enrollment(String modality) throws Exception {
		return wizard(WizardScenario.ENROLLMENT, EnrollmentPageFactory::new, modality);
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

	/** Clicks the page's button that opens a file chooser, and chooses the file. */
	public static void open(Container page, String button, File file) throws Exception {
		CompletableFuture<String> chooser = answer(file);
		click(find(page, AbstractButton.class, button));
		chooser.get(30, TimeUnit.SECONDS);
	}

	/** Waits until the page shows the text in a label. */
	public static void awaitLabel(Container page, String text) throws Exception {
		await(() -> find(page, JLabel.class, text) != null);
	}

	/** Waits until the page's list of records holds one. */
	public static void awaitRecord(Container page) throws Exception {
		await(() -> find(page, JList.class, null).getModel().getSize() == 1);
	}

	/** Opens the image on the fingers page at the right thumb and waits for its record. */
	public static void addFinger(WizardPage page, File image) throws Exception {
		click(find(page, AbstractButton.class, "Files"));
		edt(() -> {
			find(page, HandSegmentSelector.class, null).setSelected(NFPosition.RIGHT_THUMB, true);
			return null;
		});
		open(page, "Open", image);
		awaitRecord(page);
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
		NWizardContainer wc = enrollment("finger");
		addFinger(current(wc), png(new File(folder, id + ".png"), NFExtractorTest.ridges(seed)));
		return enroll(wc, id);
	}

	/** The modality's page has its record: it is enrolled under the id after the duplicate check. */
	public static void assertEnrolled(NWizardContainer wc, String id) throws Exception {
		assertEquals(ENROLLED, enroll(wc, id));
		assertTrue(Database.getInstance().getContainsTemplate(id));
	}

	@Test
	public void fingerFromFileIsEnrolledAfterDuplicateCheck() throws Exception {
		assertEquals(ENROLLED, enrollFinger(folder.getRoot(), "finger-file", 1));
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
		NWizardContainer wc = enrollment("finger");
		addFinger(current(wc), png(folder.newFile(), NFExtractorTest.ridges(3)));
		click(find(wc, AbstractButton.class, "Next >"));
		File saved = new File(folder.getRoot(), "saved.dat");
		open(current(wc), "Save To File", saved);
		click(find(wc, AbstractButton.class, "Cancel"));
		assertEquals(1, new NTemplate(ByteBuffer.wrap(Files.readAllBytes(saved.toPath()))).getFingers().getRecords().size());

		wc = wizard(WizardScenario.ENROLLMENT, EnrollmentPageFactory::new);
		click(find(current(wc), AbstractButton.class, "Enroll existing template"));
		open(current(wc), "Browse...", saved);
		assertEnrolled(wc, "existing");
		assertEquals(1, Database.getInstance().getTemplate("existing").getFingers().getRecords().size());
	}

	@Test
	public void fileThatIsNoTemplateAfterALoadedOneTurnsNextOff() throws Exception {
		ByteBuffer buffer = new NTemplate().save().toByteBuffer();
		byte[] bytes = new byte[buffer.capacity()];
		buffer.clear();
		buffer.get(bytes);
		File template = Files.write(folder.newFile().toPath(), bytes).toFile();
		NWizardContainer wc = wizard(WizardScenario.ENROLLMENT, EnrollmentPageFactory::new);
		click(find(current(wc), AbstractButton.class, "Enroll existing template"));
		open(current(wc), "Browse...", template);
		assertTrue(edt(find(wc, AbstractButton.class, "Next >")::isEnabled));
		open(current(wc), "Browse...", Files.writeString(folder.newFile().toPath(), "no template").toFile());
		assertFalse(edt(find(wc, AbstractButton.class, "Next >")::isEnabled));
		click(find(wc, AbstractButton.class, "Cancel"));
	}

	@Test
	public void noModalityCanBeChosenWhileTheLicenceRefusesThem() throws Exception {
		NWizardContainer wc = wizard(WizardScenario.ENROLLMENT, EnrollmentPageFactory::new);
		WizardPage select = current(wc);
		assertTrue(select instanceof SelectModalityPage);
		assertFalse(edt(find(select, JCheckBox.class, "Fingers (not activated)")::isEnabled));
		assertFalse(edt(find(wc, AbstractButton.class, "Next >")::isEnabled));
		click(find(select, AbstractButton.class, "Enroll existing template"));
		assertFalse(edt(find(wc, AbstractButton.class, "Next >")::isEnabled));
		click(find(wc, AbstractButton.class, "Cancel"));
	}

	@Test
	public void emptyTemplateIdIsRefused() throws Exception {
		NWizardContainer wc = enrollment("finger");
		addFinger(current(wc), png(folder.newFile(), NFExtractorTest.ridges(4)));
		click(find(wc, AbstractButton.class, "Next >"));
		WizardPage summary = current(wc);
		edt(() -> {
			find(summary, JTextField.class, null).setText("  ");
			return null;
		});
		CompletableFuture<String> message = answer(null);
		click(find(wc, AbstractButton.class, "Next >"));
		assertEquals("Please enter template ID.", message.get(30, TimeUnit.SECONDS));
		assertTrue(current(wc) == summary);
		click(find(wc, AbstractButton.class, "Cancel"));
	}

	@Test
	public void cancelDuringTheDuplicateCheckLeavesTheWizardWhereItWas() throws Exception {
		NWizardContainer wc = enrollment("finger");
		addFinger(current(wc), png(folder.newFile(), NFExtractorTest.ridges(5)));
		click(find(wc, AbstractButton.class, "Next >"));
		WizardPage summary = current(wc);
		// the check waits for the local matcher, as it would on a long database, until Cancel is pressed
		synchronized (LocalMatcher.getInstance()) {
			edt(() -> {
				find(summary, JTextField.class, null).setText("cancelled");
				find(summary, JCheckBox.class, "Check For Duplicates").setSelected(true);
				find(wc, AbstractButton.class, "Next >").doClick();
				find(wc, AbstractButton.class, "Cancel").doClick();
				return null;
			});
		}
		assertTrue(current(wc) instanceof DuplicateCheckPage);
		assertFalse(Database.getInstance().getContainsTemplate("cancelled"));
	}
}
