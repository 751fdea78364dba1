/*
 * Fills the program's local record collection with 150 empty templates named person000 to
 * person149, opens the browser from the main menu, and reads the ids in the first column of its
 * table. Paging is checked at 100 rows per page, so the second page holds the last 50. Clearing is
 * checked both in the table and by counting the rows of the Templates table in the SQLite file
 * under the temporary home. Main and its frame are built once for the class, and after each test
 * panels are popped until Main is on top again, so every test starts from the menu.
 */
package com.pelnenor.samples.connection;

import static com.pelnenor.samples.Ui.onEdt;
import static com.pelnenor.samples.Ui.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.samples.Database;
import com.pelnenor.samples.Main;
import com.pelnenor.samples.RecordCollection;
import com.pelnenor.samples.Ui;
import com.pelnenor.samples.wizard.PanelStack;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database browser that the main menu's "Show database" opens: it pages through the local
 * database a hundred records at a time, and clears it.
 */
public class LocalDatabaseBrowserPanelTest {

	/**
	 * 150 gives one full page of 100 and a second, partial page of 50.
	 */
	private static final int RECORDS = 150;

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static Main main;
	private LocalDatabaseBrowserPanel browser;

	@BeforeClass
	public static void settingsInATemporaryFolder() throws Exception {
		// Set before Main is built so that the program's files go under the temporary home, where
		// countInFile reads them.
		System.setProperty("user.home", home.getRoot().getPath());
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

	@Before
	public void openWithRecords() throws Exception {
		RecordCollection records = Database.getInstance().getRecords();
		// Emptied first so that records left by an earlier test are not counted again.
		records.clear();
		for (int i = 0; i < RECORDS; i++) {
			// %03d keeps every id three digits wide, from person000 to person149, which the ids
			// helper reproduces.
			records.add(String.format("person%03d", i), new NTemplate(), null);
		}
		press(main, "Show database");
		browser = onEdt(() -> (LocalDatabaseBrowserPanel) PanelStack.getInstance().getCurrentPanel());
	}

	@After
	public void backToMain() throws Exception {
		onEdt(() -> {
			// Pops whatever page a test left open until Main is on top; after a test that already
			// pressed OK, nothing is popped.
			while (PanelStack.getInstance().getCurrentPanel() != main) {
				PanelStack.getInstance().popPanel();
			}
		});
	}

	@Test
	public void pagesThroughTheRecordsAHundredAtATime() throws Exception {
		assertEquals(ids(0, 100), shownIds());
		// The back button is disabled on the first page.
		assertFalse(onEdt(() -> Ui.button(browser, "<<").isEnabled()));

		press(browser, ">>");
		assertEquals(ids(100, RECORDS), shownIds());
		// Records 100 to 149 fill the last page, so the forward button is disabled there.
		assertFalse(onEdt(() -> Ui.button(browser, ">>").isEnabled()));

		press(browser, "<<");
		assertEquals(ids(0, 100), shownIds());
		press(browser, "OK");
		assertEquals(main, onEdt(() -> PanelStack.getInstance().getCurrentPanel()));
	}

	@Test
	public void everyRowOfAPageCanBeScrolledToUnderTheColumnTitles() throws Exception {
		assertTrue(onEdt(() -> table().getTableHeader().isShowing()));
		// Row 99 is the last row of a 100-row page; finding it inside the visible rect after
		// scrolling shows that it can be reached below the header.
		onEdt(() -> table().scrollRectToVisible(table().getCellRect(99, 1, true)));
		assertTrue(onEdt(() -> table().getVisibleRect().contains(table().getCellRect(99, 1, true))));
	}

	@Test
	public void clearingEmptiesTheDatabaseFile() throws Exception {
		onEdt(() -> table().setRowSelectionInterval(5, 5));
		// The watcher answers Yes to the confirmation, and closing it stops the watcher before the
		// checks run.
		try (Ui.Answers yes = Ui.answering(JOptionPane.YES_OPTION)) {
			press(browser, "Clear Database");
			// Exactly one message box appears, the confirmation, with no notice after it.
			assertEquals(1, yes.messages.size());
		}
		assertEquals(ids(0, 0), shownIds());
		// The selection of row 5 must not outlast the clearing.
		assertEquals(0, onEdt(() -> table().getSelectedRowCount()).intValue());
		assertEquals(0, countInFile());
	}

	@Test
	public void clearingCanBeDeclined() throws Exception {
		try (Ui.Answers no = Ui.answering(JOptionPane.NO_OPTION)) {
			press(browser, "Clear Database");
		}
		assertEquals(ids(0, 100), shownIds());
		assertEquals(RECORDS, countInFile());
	}

	private JTable table() {
		return Ui.find(browser, JTable.class, t -> true);
	}

	private List<String> shownIds() throws Exception {
		return onEdt(() -> {
			List<String> l = new ArrayList<>();
			for (int row = 0; row < table().getRowCount(); row++) {
				l.add((String) table().getValueAt(row, 0));
			}
			return l;
		});
	}

	/**
	 * Ids from from, inclusive, to to, exclusive; ids(0, 0) is the empty list expected after
	 * clearing.
	 */
	private static List<String> ids(int from, int to) {
		String[] ids = new String[to - from];
		for (int i = from; i < to; i++) {
			ids[i - from] = String.format("person%03d", i);
		}
		return Arrays.asList(ids);
	}

	/** The records in the SQLite file that the program keeps in its settings folder. */
	private static int countInFile() throws Exception {
		// The path under the temporary home where the program keeps its database file.
		File file = new File(home.getRoot(), ".pelnenor/samples/Biometric.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
				ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM Templates")) {
			return r.getInt(1);
		}
	}
}
