/*
 * Checks that pressing the main menu's About button puts an AboutPanel on top of the panel stack,
 * laid out and visible, and that its OK button brings back the same Main instance. Each press and
 * check runs through Ui.onEdt, so every assertion sees the state left after the button's work has
 * finished on the event thread.
 */
package com.pelnenor.samples;

import static com.pelnenor.samples.Ui.onEdt;
import static com.pelnenor.samples.Ui.press;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnenor.samples.wizard.PanelStack;
import com.pelnenor.swing.AboutPanel;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The About screen, opened from the main menu and closed with its OK button.
 */
public class AboutTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void settingsInATemporaryFolder() {
		// Set before the test builds any panel, so the program's settings are kept in the
		// temporary folder and not in the user's real home.
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@Test
	public void opensFromTheMainMenuAndClosesBackToIt() throws Exception {
		Main main = onEdt(() -> {
			JFrame frame = new JFrame();
			// A nonzero frame size is needed because shown() demands a positive width and height
			// once the panel is laid out.
			frame.setSize(800, 600);
			PanelStack.getInstance().setMainframe(frame);
			Main m = new Main();
			PanelStack.getInstance().pushPanel(m);
			frame.setVisible(true);
			return m;
		});
		press(main, "About");
		JPanel about = current();
		assertTrue(about instanceof AboutPanel);
		assertTrue(shown(about));

		press(about, "OK");
		assertSame(main, current());
		assertTrue(shown(main));
	}

	private static JPanel current() throws Exception {
		return onEdt(() -> PanelStack.getInstance().getCurrentPanel());
	}

	/** Showing and laid out in the window, so that it can be seen. */
	private static boolean shown(Component c) throws Exception {
		return onEdt(() -> c.isShowing() && c.getWidth() > 0 && c.getHeight() > 0);
	}
}
