package com.pelnenor.samples;

import com.pelnenor.licensing.NLicense;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Obtains the licences of the components that the program uses, the extraction and matching
 * component of each modality, from the licence server, and gives them back at shutdown. A
 * component the server refuses stays unavailable, and the pages show it as "(not activated)".
 * Each component asked for fires a "progress" event whose new value is the number asked for so
 * far.
 */
public final class LicenseManager {

	private static final List<String> COMPONENTS = Arrays.asList(
			"Biometrics.FingerExtraction", "Biometrics.FingerMatching",
			"Biometrics.FaceExtraction", "Biometrics.FaceMatching",
			"Biometrics.IrisExtraction", "Biometrics.IrisMatching",
			"Biometrics.PalmExtraction", "Biometrics.PalmMatching",
			"Biometrics.VoiceExtraction", "Biometrics.VoiceMatching");

	/**
	 * The licence service of this computer.
	 */
	private static final String LOCAL_SERVER = "/local";
	private static final String LOCAL_PORT = "5000";

	private static LicenseManager instance;

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final List<String> obtained = new ArrayList<String>();

	private LicenseManager() {
	}

	public static synchronized LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	/**
	 * The number of licences that obtaining analyses.
	 */
	public int getLicenseCount() {
		return COMPONENTS.size();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Asks the licence server at the given address and port for each component in turn. A component
	 * the server refuses is left out; a failure to reach the server is thrown.
	 */
	public synchronized void obtain(String address, String port) throws IOException {
		obtained.clear();
		for (int i = 0; i < COMPONENTS.size(); i++) {
			String component = COMPONENTS.get(i);
			if (NLicense.obtainComponents(address, port, component)) {
				obtained.add(component);
			}
			changeSupport.firePropertyChange("progress", i, i + 1);
		}
	}

	/**
	 * Obtains the licences from the licence service of this computer.
	 */
	public void obtain() throws IOException {
		obtain(LOCAL_SERVER, LOCAL_PORT);
	}

	/**
	 * Gives the obtained licences back to the server. A server that can't be reached any more is
	 * reported and the licences are forgotten all the same, since the program is closing.
	 */
	public synchronized void release() {
		if (!obtained.isEmpty()) {
			try {
				NLicense.releaseComponents(String.join(",", obtained));
			} catch (IOException e) {
				e.printStackTrace();
			}
			obtained.clear();
		}
	}
}
