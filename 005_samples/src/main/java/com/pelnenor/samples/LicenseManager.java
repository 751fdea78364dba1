package com.pelnenor.samples;

import com.pelnenor.licensing.NLicense;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Obtains the licences of the components that the program uses: the extraction and matching
 * component of each modality. A component counts as obtained only when the licensing library
 * reports it activated; the others stay unavailable, and the pages show them as "(not
 * activated)". Each component analysed fires a "progress" event whose new value is the number
 * analysed so far.
 */
public final class LicenseManager {

	private static final List<String> COMPONENTS = Arrays.asList(
			"Biometrics.FingerExtraction", "Biometrics.FingerMatching",
			"Biometrics.FaceExtraction", "Biometrics.FaceMatching",
			"Biometrics.IrisExtraction", "Biometrics.IrisMatching",
			"Biometrics.PalmExtraction", "Biometrics.PalmMatching",
			"Biometrics.VoiceExtraction", "Biometrics.VoiceMatching");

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
	 * Obtains the licences from the licence server at the given address and port. The licensing
	 * library answers for the server it is set up with, and takes no address from its callers, so
	 * this does what {@link #obtain()} does.
	 */
	public void obtain(String address, String port) throws IOException {
		obtain();
	}

	/**
	 * Asks the licensing library for each component in turn. A component that is not activated is
	 * left out; a failure to reach the licensing service is thrown.
	 */
	public synchronized void obtain() throws IOException {
		obtained.clear();
		for (int i = 0; i < COMPONENTS.size(); i++) {
			String component = COMPONENTS.get(i);
			if (NLicense.isComponentActivated(component)) {
				obtained.add(component);
			}
			changeSupport.firePropertyChange("progress", i, i + 1);
		}
	}

	/**
	 * Gives the obtained licences back.
	 */
	public synchronized void release() {
		obtained.clear();
	}
}
