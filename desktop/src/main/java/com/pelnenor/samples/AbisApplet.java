package com.pelnenor.samples;

import com.pelnenor.samples.connection.ConnectionSettingsPanel;
import com.pelnenor.samples.settings.SettingsManagerPanel;
import com.pelnenor.samples.util.LibraryManager;
import com.pelnenor.samples.util.MessageUtils;
import com.pelnenor.samples.util.Utils;
import com.pelnenor.samples.wizard.PanelStack;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * This class contains method init() that is called once by the Java applet runner.
 */
public class AbisApplet extends JApplet implements PropertyChangeListener {

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor registers it as a listener.
	 */
	private AbisApplet applet = this;
	/**
	 * ProgressMonitor to monitor obtaining progress.
	 */
	private ProgressMonitor progressMonitor = new ProgressMonitor(null, "License obtain", "", 0, LicenseManager.getInstance()
			.getLicenseCount());

	private List<String> components;

	/**
	 * Registering here, before init(), lets the progress events fired while licenses are obtained
	 * in init() reach the monitor.
	 */
	public AbisApplet() {
		// Listens for LicenseObtaining event and notifies for each License obtaining.
		LicenseManager.getInstance().addPropertyChangeListener(applet);
	}

	@Override
	public void init() {
		// These libraries are loaded before any license is obtained, because obtaining runs right
		// after.
		components = new ArrayList<String>();
		components.add("NCore");
		components.add("NLicensing");
		components.add("NMedia");
		components.add("NMediaProc");
		components.add("NBiometrics");
		components.add("NBiometricTools");
		components.add("NDevices");
		components.add("NCluster");
		components.add("NClusterJni");

		LibraryManager.loadLibraries(components);
		
		try {
			// Obtaining licenses, from the given server if address and port are set.
			String address = applet.getParameter("server_address");
			String port = applet.getParameter("server_port");
			// Both parameters must be non-empty to use the given server; if either is missing, the
			// no-argument obtain() is used.
			if (!Utils.isNullOrEmpty(address) && !Utils.isNullOrEmpty(port)) {
				LicenseManager.getInstance().obtain(address, port);
			} else {
				LicenseManager.getInstance().obtain();
			}
		} catch (Exception ex) {
			MessageUtils.showError(null, ex);
			destroy();
		}
		// The window is built on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Dimension d = new Dimension(800, 600);
					applet.setSize(d);

					PanelStack.getInstance().setMainframe(applet);

					// Main window initialization, replace with your own.
					Main app = new Main();

					// Main is pushed first and the settings panel after it, so settings sit above
					// Main on the stack.
					PanelStack.getInstance().pushPanel(app);
					// Settings
					// The main panel is notified when the database connection settings change.
					ConnectionSettingsPanel.setPropertyChangeListener(app);

					SettingsManagerPanel settings = new SettingsManagerPanel();
					// Opens the settings at the "Database/Connection" page.
					settings.setActivePanel("Database/Connection", true);
					PanelStack.getInstance().pushPanel(settings);

					applet.setVisible(true);
				} catch (Exception ex) {
					MessageUtils.showError(null, ex);
					stop();
				}
			}
		});
	}

	/**
	 * This method is called by browser when applet page is being closed.
	 */
	@Override
	public void destroy() {
		// The panel stack is closed before the applet itself is torn down.
		PanelStack.getInstance().close();
		super.destroy();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only "progress" events are handled; the new value must be an Integer or the cast throws
		// ClassCastException.
		if ("progress".equals(evt.getPropertyName())) {
			int progress = (Integer) evt.getNewValue();
			progressMonitor.setProgress(progress);
			String message = String.format("# of analyzed licenses: %d\n", (Integer) progress);
			progressMonitor.setNote(message);
		}
	}
}
