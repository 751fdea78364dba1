/*
 * Points the shared ConnectionSettings at an Accelerator server on a local port where nothing
 * listens, then calls the panel's saveSettings twice from a worker thread while the test thread
 * answers the question it shows. Answering No must make saveSettings return false and leave the
 * change listener unfired; answering Yes must make it return true and fire the listener. The
 * fields capture the singleton's values when the test instance is built, so restore can put them
 * back and save them for the tests that follow.
 */
package com.pelnenor.samples.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Saving the database connection settings in server mode while the matching server can't be
 * reached: the page asks whether to go on, and saves only when the answer is yes.
 */
public class ConnectionSettingsPanelTest {

	private final ConnectionSettings settings = ConnectionSettings.getInstance();
	private final boolean useLocal = settings.getUseLocalDatabase(), useRemote = settings.isUseRemoteMatcher();
	private final int clientPort = settings.getMatcherClientPort(), adminPort = settings.getMatcherAdminPort();
	private final String type = settings.getDbConnectionType();

	/** Other tests share the settings: they get back what they were. */
	@After
	public void restore() {
		// Clears the static listener so that a later test's panel cannot write to this test's
		// flag.
		ConnectionSettingsPanel.setPropertyChangeListener(null);
		settings.setUseLocalDatabase(useLocal);
		settings.setUseRemoteMatcher(useRemote);
		settings.setMatcherClientPort(clientPort);
		settings.setMatcherAdminPort(adminPort);
		settings.setDbConnectionType(type);
		settings.save();
	}

	/** The question the page shows, answered; the page's save result. */
	private static boolean save(ConnectionSettingsPanel panel, int answer, StringBuilder question) throws Exception {
		// saveSettings waits on the question, so it runs off the test thread; the loop below polls
		// for the dialog for up to 20 seconds and answers it.
		FutureTask<Boolean> saving = new FutureTask<>(panel::saveSettings);
		new Thread(saving).start();
		for (long end = System.currentTimeMillis() + 20000; !saving.isDone() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				// Any shown dialog whose first content component is a JOptionPane is taken to be
				// the question; setting its value on the event thread closes it with the given
				// answer.
				if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
					question.append(pane.getMessage());
					SwingUtilities.invokeAndWait(() -> pane.setValue(answer));
				}
			}
		}
		// The loop stops once saving is done or the time is up; get then waits at most five
		// seconds more and throws if saving never finished.
		return saving.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void saveWithAnUnreachableServerAsksBeforeGoingOn() throws Exception {
		int port;
		// Binding to port 0 takes a free port, and closing the socket leaves that port unused, so
		// connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		settings.setUseRemoteMatcher(true);
		settings.setMatcherServerAddress("localhost");
		settings.setMatcherClientPort(port);
		settings.setMatcherAdminPort(port);
		settings.setDbConnectionType("Accelerator");
		boolean[] saved = {false};
		ConnectionSettingsPanel.setPropertyChangeListener(e -> saved[0] = true);
		ConnectionSettingsPanel[] panel = new ConnectionSettingsPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ConnectionSettingsPanel());

		StringBuilder question = new StringBuilder();
		assertFalse(save(panel[0], JOptionPane.NO_OPTION, question));
		assertTrue(question.toString(), question.toString().contains("Unable to connect"));
		assertFalse(saved[0]);

		assertTrue(save(panel[0], JOptionPane.YES_OPTION, new StringBuilder()));
		assertTrue(saved[0]);
		assertEquals(port, ConnectionSettings.getInstance().getMatcherClientPort());
	}
}
