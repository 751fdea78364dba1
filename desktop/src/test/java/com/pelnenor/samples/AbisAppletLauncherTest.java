package com.pelnenor.samples;

import static com.pelnenor.samples.Ui.onEdt;
import static com.pelnenor.samples.Ui.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnenor.samples.settings.SettingsManagerPanel;
import com.pelnenor.samples.wizard.PanelStack;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program as its launcher starts and closes it. The licence server refuses every component,
 * so the program runs with nothing activated. Closing shuts the native library down, so this
 * runs in a JVM of its own (desktop/pom.xml).
 */
public class AbisAppletLauncherTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void settingsInATemporaryFolder() {
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@Test
	public void startsWithTheSettingsAboveMainAndShutsDownOnClose() throws Exception {
		List<Object> progress = Collections.synchronizedList(new ArrayList<>());
		LicenseManager.getInstance().addPropertyChangeListener(e -> progress.add(e.getNewValue()));
		List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));

		Ui.Answers messages = Ui.answering(JOptionPane.OK_OPTION);
		AbisAppletLauncher.main(new String[] {"licences.example", "5000"});
		Frame frame = awaitFrame();

		AbisApplet applet = Ui.find(frame, AbisApplet.class, x -> true);
		assertEquals("licences.example", applet.getParameter("server_address"));
		assertEquals("5000", applet.getParameter("server_port"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), progress);
		// the settings come first, at the connection page; with no matching licence the local
		// database can't be chosen
		SettingsManagerPanel settings = onEdt(() -> (SettingsManagerPanel) PanelStack.getInstance().getCurrentPanel());
		assertTrue(onEdt(settings::isShowing));
		assertTrue(onEdt(() -> Ui.find(settings, JLabel.class, l -> "Database connection settings".equals(l.getText())).isShowing()));
		assertFalse(onEdt(() -> Ui.find(settings, JRadioButton.class, b -> b.getText().startsWith("Save templates")).isEnabled()));

		press(settings, "Cancel");
		assertSame(Main.class, onEdt(() -> PanelStack.getInstance().getCurrentPanel().getClass()));
		assertTrue(onEdt(() -> PanelStack.getInstance().getCurrentPanel().isShowing()));

		// closing destroys the applet: devices, licences and the native library are released, and
		// only then is the frame disposed
		onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertFalse(onEdt(frame::isDisplayable));
		assertEquals(Collections.emptyList(), failures);
		messages.close();
		assertEquals(Collections.emptyList(), messages.messages);
	}

	private static Frame awaitFrame() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && "AbisApplet".equals(f.getTitle())) {
					return f;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the program's frame is not shown");
	}
}
