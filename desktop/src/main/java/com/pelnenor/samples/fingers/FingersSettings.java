package com.pelnenor.samples.fingers;

import com.pelnenor.biometrics.NMatcher;
import com.pelnenor.biometrics.NMatchingSpeed;
import com.pelnenor.samples.util.SettingsUtils;
import com.pelnenor.samples.util.Utils;

import java.io.File;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Fingerprint settings, kept in fingers.xml in the settings folder: the folder last opened on the
 * fingers page and the matcher settings. A missing or unreadable file gives a copy of the defaults,
 * which are read from a fresh NMatcher.
 */
@Default
public final class FingersSettings implements Cloneable {

	private static FingersSettings instance;
	private static FingersSettings defaultInstance;

	/**
	 * The first call reads the file; later calls return the same object.
	 */
	public static FingersSettings getInstance() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}

	private static FingersSettings getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new FingersSettings();
			defaultInstance.loadDefault();
		}
		return defaultInstance;
	}

	/**
	 * The path itself is stored in the XML, so an instance read from file writes back to the path
	 * recorded there.
	 */
	@Element(required = false)
	private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "fingers.xml";

	@Element(required = false)
	private String lastOpenedPath;
	private NMatchingSpeed matcherSpeed;
	private int matcherMaximalRotation;
	private int matcherMinimalMatchedFingerCount;
	private int matcherMinimalMatchedFingerThreshold;
	private int matcherMode;

	private FingersSettings() {
	}

	private static FingersSettings load() {
		try {
			File file = new File(getDefaultInstance().filename);
			if (file.exists()) {
				return new Persister().read(FingersSettings.class, file);
			}
		} catch (Exception e) {
			// An unreadable file falls back to the defaults below.
		}
		try {
			return (FingersSettings) getDefaultInstance().clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	private void loadDefault() {
		lastOpenedPath = Utils.getHomeDirectory();
		NMatcher matcher = new NMatcher();
		matcherSpeed = matcher.getFingersMatchingSpeed();
		matcherMaximalRotation = matcher.getFingersMaximalRotation();
		matcherMinimalMatchedFingerCount = matcher.getFingersMinMatchedCount();
		matcherMinimalMatchedFingerThreshold = matcher.getFingersMinMatchedCountThreshold();
		matcherMode = matcher.getFingersMode();
	}

	/**
	 * Write failures are printed and not rethrown.
	 */
	public void save() {
		Serializer serializer = new Persister();
		try {
			serializer.write(this, new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLastOpenedPath() {
		return lastOpenedPath;
	}

	public void setLastOpenedPath(String lastOpenedPath) {
		this.lastOpenedPath = lastOpenedPath;
	}

	public NMatchingSpeed getMatcherSpeed() {
		return matcherSpeed;
	}

	public int getMatcherMaximalRotation() {
		return matcherMaximalRotation;
	}

	public int getMatcherMinimalMatchedFingerCount() {
		return matcherMinimalMatchedFingerCount;
	}

	public int getMatcherMinimalMatchedFingerThreshold() {
		return matcherMinimalMatchedFingerThreshold;
	}

	/**
	 * The value given to NMatcher.setFingersMode.
	 */
	public int getMatcherMode() {
		return matcherMode;
	}
}
