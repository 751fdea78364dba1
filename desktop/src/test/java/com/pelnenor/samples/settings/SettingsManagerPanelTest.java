/*
 * Exercises the settings pages opened from the main menu, against files in a temporary home
 * folder. Class setup points user.home at that folder and shows a Main panel in a frame through
 * PanelStack. Each test opens a page by its path and edits its controls on the event thread. It
 * then presses OK, clears the cached settings singletons by reflection and checks the values read
 * back. Finally it reopens the page to see them shown and saves the defaults again. All tests
 * share one folder and one Main, so each ends on the defaults for the next one.
 */
package com.pelnenor.samples.settings;

import static com.pelnenor.samples.Ui.onEdt;
import static com.pelnenor.samples.Ui.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnenor.biometrics.NMFusionType;
import com.pelnenor.biometrics.NMatchingSpeed;
import com.pelnenor.samples.Main;
import com.pelnenor.samples.Ui;
import com.pelnenor.samples.connection.ConnectionSettings;
import com.pelnenor.samples.connection.ConnectionSettingsPanel;
import com.pelnenor.samples.faces.FacesMatcherSettingsPanel;
import com.pelnenor.samples.faces.FacesSettings;
import com.pelnenor.samples.irises.IrisTools;
import com.pelnenor.samples.irises.IrisesExtractorSettingsPanel;
import com.pelnenor.samples.irises.IrisesMatcherSettingsPanel;
import com.pelnenor.samples.irises.IrisesSettings;
import com.pelnenor.samples.matching.LocalMatcher;
import com.pelnenor.samples.matching.MatcherSettingsPanel;
import com.pelnenor.samples.palms.PalmsMatcherSettingsPanel;
import com.pelnenor.samples.palms.PalmsSettings;
import com.pelnenor.samples.wizard.PanelStack;

import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each page of the settings that the main menu opens: a change saved with OK is in the page's
 * file in the settings folder and is read back from it after a new start; Default puts the
 * defaults back. The licence server refuses every component, so the connection page is held to
 * the matching server, which these tests don't start: OK then asks whether to save anyway, and
 * the answer is Yes.
 */
public class SettingsManagerPanelTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	/**
	 * The panel pushed in class setup; ok() checks that the stack returns to it after each save.
	 */
	private static Main main;

	@BeforeClass
	public static void settingsInATemporaryFolder() throws Exception {
		// Set before any settings are read, so settings files that are placed relative to
		// user.home land in the temporary folder.
		System.setProperty("user.home", home.getRoot().getPath());
		// The frame, PanelStack and Main are built on the event thread, as Swing requires; the
		// frame must be visible because isShowing, checked in open, is true only inside a showing
		// window.
		main = onEdt(() -> {
			JFrame frame = new JFrame();
			frame.setSize(800, 600);
			PanelStack.getInstance().setMainframe(frame);
			Main m = new Main();
			PanelStack.getInstance().pushPanel(m);
			frame.setVisible(true);
			return m;
		});
	}

	@Test
	public void connectionPage() throws Exception {
		// The first two text fields are expected to hold the server address and the client port,
		// in their order on the page.
		ConnectionSettingsPanel page = open("Database/Connection", ConnectionSettingsPanel.class);
		onEdt(() -> {
			text(page, 0).setText("127.0.0.2");
			text(page, 1).setText("26000");
		});
		ok();
		// Clears the cached instances so the getters below read what OK wrote to the files.
		reloadFromFiles();
		assertEquals("127.0.0.2", ConnectionSettings.getInstance().getMatcherServerAddress());
		assertEquals(26000, ConnectionSettings.getInstance().getMatcherClientPort());
		ConnectionSettingsPanel reopened = open("Database/Connection", ConnectionSettingsPanel.class);
		// Reopening shows that the page fills its fields from the reloaded settings.
		assertEquals("127.0.0.2", onEdt(() -> text(reopened, 0).getText()));

		saveDefaults();
		assertEquals("localhost", ConnectionSettings.getInstance().getMatcherServerAddress());
		assertEquals(25452, ConnectionSettings.getInstance().getMatcherClientPort());
	}

	@Test
	public void irisExtractionPage() throws Exception {
		IrisesExtractorSettingsPanel page = open("Extraction/Irises", IrisesExtractorSettingsPanel.class);
		// The opposite of the default, so the checkbox change shows after the save whichever way
		// the default lies.
		boolean deinterlace = !IrisesSettings.getDefaultInstance().isExtractorDeinterlace();
		onEdt(() -> {
			// The filter accepts any checkbox, so the page's one checkbox is found without
			// matching its text.
			Ui.find(page, JCheckBox.class, x -> true).setSelected(deinterlace);
			// The first spinner is expected to hold the inner boundary, as the assertion on
			// getExtractorInnerBoundaryFrom shows.
			spinner(page, 0).setValue(41);
		});
		ok();
		reloadFromFiles();
		assertEquals(deinterlace, IrisesSettings.getInstance().isExtractorDeinterlace());
		assertEquals(41, IrisesSettings.getInstance().getExtractorInnerBoundaryFrom());
		IrisesExtractorSettingsPanel reopened = open("Extraction/Irises", IrisesExtractorSettingsPanel.class);
		assertEquals(41, onEdt(() -> spinner(reopened, 0).getValue()));

		saveDefaults();
		// Default brings back the original flag, the negation of what was saved.
		assertEquals(!deinterlace, IrisesSettings.getInstance().isExtractorDeinterlace());
		assertEquals(IrisesSettings.getDefaultInstance().getExtractorInnerBoundaryFrom(), IrisesSettings.getInstance().getExtractorInnerBoundaryFrom());
	}

	@Test
	public void generalMatchingPage() throws Exception {
		MatcherSettingsPanel page = open("Matching/General", MatcherSettingsPanel.class);
		onEdt(() -> {
			// Index 1 of the first combo must be saved as SELECT_BY_FACE_THEN_FUSE; the second
			// combo selects the threshold by its shown label.
			combo(page, 0).setSelectedIndex(1);
			// The values asserted in this class pair the labels 10%, 1% and 0.1% with thresholds
			// 12, 24 and 36, so "1%" must be stored as 24.
			combo(page, 1).setSelectedItem("1%");
			spinner(page, 0).setValue(500);
		});
		ok();
		reloadFromFiles();
		GeneralSettings settings = GeneralSettings.getInstance();
		assertEquals(NMFusionType.SELECT_BY_FACE_THEN_FUSE, settings.getFusionType());
		assertEquals(24, settings.getMatchingThreshold());
		assertEquals(500, settings.getResultsLimit());
		// Modalities were not touched, so they must still equal the defaults after the save.
		assertEquals(GeneralSettings.getDefaultInstance().getSelectedModalities(), settings.getSelectedModalities());
		MatcherSettingsPanel reopened = open("Matching/General", MatcherSettingsPanel.class);
		assertEquals("1%", onEdt(() -> combo(reopened, 1).getSelectedItem()));

		saveDefaults();
		assertEquals(NMFusionType.FUSE_ALWAYS, GeneralSettings.getInstance().getFusionType());
		assertEquals(48, GeneralSettings.getInstance().getMatchingThreshold());
		assertEquals(10000, GeneralSettings.getInstance().getResultsLimit());
	}

	@Test
	public void faceMatchingPage() throws Exception {
		FacesMatcherSettingsPanel page = open("Matching/Faces", FacesMatcherSettingsPanel.class);
		onEdt(() -> {
			// Index 2 of the speed combo must be saved as NMatchingSpeed.HIGH.
			combo(page, 0).setSelectedIndex(2);
			combo(page, 1).setSelectedItem("1%");
		});
		ok();
		reloadFromFiles();
		assertEquals(NMatchingSpeed.HIGH, FacesSettings.getInstance().getMatcherSpeed());
		assertEquals(24, FacesSettings.getInstance().getMatcherThreshold());
		FacesMatcherSettingsPanel reopened = open("Matching/Faces", FacesMatcherSettingsPanel.class);
		assertEquals("1%", onEdt(() -> combo(reopened, 1).getSelectedItem()));

		saveDefaults();
		assertEquals(FacesSettings.getDefaultInstance().getMatcherSpeed(), FacesSettings.getInstance().getMatcherSpeed());
		assertEquals(FacesSettings.getDefaultInstance().getMatcherThreshold(), FacesSettings.getInstance().getMatcherThreshold());
	}

	@Test
	public void irisMatchingPage() throws Exception {
		IrisesMatcherSettingsPanel page = open("Matching/Irises", IrisesMatcherSettingsPanel.class);
		onEdt(() -> {
			combo(page, 1).setSelectedItem("0.1%");
			// The test expects the page to store maximal rotation 64 for the 90 shown in the first
			// spinner, and to show 90 again on reopening.
			spinner(page, 0).setValue(90);
			spinner(page, 1).setValue(2);
		});
		ok();
		reloadFromFiles();
		assertEquals(36, IrisesSettings.getInstance().getMatcherThreshold());
		assertEquals(64, IrisesSettings.getInstance().getMatcherMaximalRotation());
		assertEquals(2, IrisesSettings.getInstance().getMatcherMinimalMatchedIrisCount());
		IrisesMatcherSettingsPanel reopened = open("Matching/Irises", IrisesMatcherSettingsPanel.class);
		assertEquals(90, onEdt(() -> spinner(reopened, 0).getValue()));

		saveDefaults();
		assertEquals(IrisesSettings.getDefaultInstance().getMatcherThreshold(), IrisesSettings.getInstance().getMatcherThreshold());
		assertEquals(IrisesSettings.getDefaultInstance().getMatcherMaximalRotation(), IrisesSettings.getInstance().getMatcherMaximalRotation());
	}

	@Test
	public void palmMatchingPage() throws Exception {
		PalmsMatcherSettingsPanel page = open("Matching/Palms", PalmsMatcherSettingsPanel.class);
		onEdt(() -> {
			combo(page, 0).setSelectedIndex(2);
			// As on the iris page, the spinner's shown value differs from the stored one: 45 shown
			// must be stored as maximal rotation 32.
			spinner(page, 1).setValue(45);
			combo(page, 1).setSelectedItem("10%");
		});
		ok();
		reloadFromFiles();
		assertEquals(NMatchingSpeed.HIGH, PalmsSettings.getInstance().getMatcherSpeed());
		assertEquals(32, PalmsSettings.getInstance().getMatcherMaximalRotation());
		assertEquals(12, PalmsSettings.getInstance().getMatcherMinimalMatchedFingerThreshold());
		PalmsMatcherSettingsPanel reopened = open("Matching/Palms", PalmsMatcherSettingsPanel.class);
		assertEquals(45, onEdt(() -> spinner(reopened, 1).getValue()));

		saveDefaults();
		assertEquals(PalmsSettings.getDefaultInstance().getMatcherSpeed(), PalmsSettings.getInstance().getMatcherSpeed());
		assertEquals(PalmsSettings.getDefaultInstance().getMatcherMaximalRotation(), PalmsSettings.getInstance().getMatcherMaximalRotation());
	}

	@Test
	public void aThresholdBetweenTheChoicesIsShownAndKept() throws Exception {
		// A threshold that none of the listed labels names; 30 lies between 24 (1%) and 36 (0.1%),
		// so the page must show "0.316%". OK must then keep 30 rather than a listed choice.
		FacesSettings.getInstance().setMatcherThreshold(30);
		FacesMatcherSettingsPanel page = open("Matching/Faces", FacesMatcherSettingsPanel.class);
		assertEquals("0.316%", onEdt(() -> combo(page, 1).getSelectedItem()));
		ok();
		reloadFromFiles();
		assertEquals(30, FacesSettings.getInstance().getMatcherThreshold());
		// Reopens the faces page so that Default and OK restore its defaults.
		open("Matching/Faces", FacesMatcherSettingsPanel.class);
		saveDefaults();
	}

	/** Opens the settings from the main menu at the page. */
	private static <T extends Container> T open(String path, Class<T> type) throws Exception {
		// The settings manager is reached through the main menu, so afterwards it is the panel on
		// top of the stack.
		press(main, "Settings");
		return onEdt(() -> {
			SettingsManagerPanel settings = (SettingsManagerPanel) PanelStack.getInstance().getCurrentPanel();
			// Selects the page by its tree path, such as "Matching/Faces"; the assertion then
			// requires that the found panel is actually displayed.
			settings.setActivePanel(path);
			T page = Ui.find(settings, type, x -> true);
			assertEquals(true, page.isShowing());
			return page;
		});
	}

	/** Saves every page and closes the settings. */
	private static void ok() throws Exception {
		// Yes is the answer only while OK is pressed; the block then closes the answering object.
		try (Ui.Answers yes = Ui.answering(JOptionPane.YES_OPTION)) {
			press(PanelStack.getInstance().getCurrentPanel(), "OK");
		}
		// After saving, the settings manager must have gone from the stack, leaving Main on top.
		assertSame(main, onEdt(() -> PanelStack.getInstance().getCurrentPanel()));
	}

	/** Puts the defaults into the page shown, saves them, and reads the files again. */
	private static void saveDefaults() throws Exception {
		// Default resets the page shown, not every page; saving and reloading are left to ok and
		// reloadFromFiles.
		press(PanelStack.getInstance().getCurrentPanel(), "Default");
		ok();
		reloadFromFiles();
	}

	/**
	 * Forgets the settings read so far, and what was made from them, as a new start of the program
	 * would: what is asked for next is read from the files.
	 */
	private static void reloadFromFiles() throws Exception {
		// getDeclaredField throws if a listed class has no field named instance, which fails the
		// test; setAccessible lets a non-public field be written, and set(null, null) passes no
		// receiver, which is valid only for a static field.
		for (Class<?> c : new Class<?>[] {ConnectionSettings.class, GeneralSettings.class, FacesSettings.class, IrisesSettings.class,
				PalmsSettings.class, LocalMatcher.class, IrisTools.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private static JComboBox<?> combo(Container page, int i) {
		// Controls are indexed in the order Ui.all returns them, so a change of layout shifts the
		// indexes the tests use.
		return Ui.all(page, JComboBox.class).get(i);
	}

	private static JSpinner spinner(Container page, int i) {
		return Ui.all(page, JSpinner.class).get(i);
	}

	/** The page's text fields, without the spinners' (their order on the page). */
	private static JTextField text(Container page, int i) {
		return Ui.all(page, JTextField.class).get(i);
	}
}
