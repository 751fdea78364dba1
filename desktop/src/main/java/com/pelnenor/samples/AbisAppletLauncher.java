package com.pelnenor.samples;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs {@link AbisApplet} in a frame, doing the applet host's part: it gives the applet its
 * parameters, calls init() and start(), and on closing the frame stop() and destroy().
 * <p>
 * Usage: {@code AbisAppletLauncher [server_address server_port]}; the two arguments become the
 * applet parameters of those names.
 */
@SuppressWarnings({"deprecation", "removal"})
public final class AbisAppletLauncher implements AppletStub {

	private final Map<String, String> parameters;
	private final JFrame frame;
	private final AbisApplet applet;
	private boolean active;

	private AbisAppletLauncher(Map<String, String> parameters) {
		this.parameters = parameters;
		frame = new JFrame("AbisApplet");
		applet = new AbisApplet();
		applet.setStub(this);
		frame.getContentPane().add(applet);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	public static void main(String[] args) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (args.length >= 2) {
			parameters.put("server_address", args[0]);
			parameters.put("server_port", args[1]);
		}
		final AbisAppletLauncher launcher = new AbisAppletLauncher(parameters);
		launcher.applet.init();
		launcher.applet.start();
		launcher.active = true;
		// init() builds its panels in a task of the event thread; this one runs after it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				launcher.frame.pack();
				launcher.frame.setLocationRelativeTo(null);
				launcher.frame.setVisible(true);
			}
		});
	}

	/**
	 * Stops and destroys the applet, as an applet viewer does when its window closes, and disposes
	 * the frame; the program ends with its last window.
	 */
	private void close() {
		active = false;
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	/**
	 * The working directory, which stands for the page the applet would be on.
	 */
	@Override
	public URL getDocumentBase() {
		try {
			return new File(".").getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public URL getCodeBase() {
		return getDocumentBase();
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * There is no browser around the applet.
	 */
	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	/**
	 * The applet asks for a size: the frame is fitted around it.
	 */
	@Override
	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		frame.pack();
	}
}
