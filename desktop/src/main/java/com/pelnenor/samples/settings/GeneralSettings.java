package com.pelnenor.samples.settings;

import com.pelnenor.biometrics.NMFusionType;
import com.pelnenor.samples.util.BiometricUtils;
import com.pelnenor.samples.util.SettingsUtils;
import com.pelnenor.samples.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The settings that no single modality owns: the modalities last chosen, the last folder opened,
 * and the matching threshold, fusion type and result limit that go with every matching task.
 * Kept in "general.xml" in the settings folder.
 */
@Default
public final class GeneralSettings implements Cloneable {

	private static GeneralSettings instance;
	private static GeneralSettings defaultInstance;

	/**
	 * Defaults: the modality ticks the selection page starts with, the home folder, a threshold of
	 * 0.01%, the first fusion type and 10000 results.
	 */
	public static GeneralSettings getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new GeneralSettings();
			defaultInstance.loadDefault();
		}
		return defaultInstance;
	}

	/**
	 * Read from the file on the first call; a missing or unreadable file gives a copy of the
	 * defaults.
	 */
	public static GeneralSettings getInstance() {
		if (instance == null) {
			instance = new GeneralSettings();
			instance.load();
		}
		return instance;
	}

	@Element(required = false)
	private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "general.xml";

	@Element(required = false)
	private String lastOpenedPath;
	private HashMap<String, Boolean> selectedModalities = new HashMap<String, Boolean>();
	private int matchingThreshold;
	private NMFusionType fusionType;
	private int resultsLimit;

	private GeneralSettings() {
	}

	private void load() {
		try {
			File file = new File(filename);
			if (file.exists()) {
				Serializer serializer = new Persister();
				instance = serializer.read(GeneralSettings.class, file);
			} else {
				instance = (GeneralSettings) getDefaultInstance().clone();
			}
		} catch (Exception e) {
			try {
				instance = (GeneralSettings) getDefaultInstance().clone();
			} catch (CloneNotSupportedException e2) {
				// GeneralSettings is Cloneable.
			}
		}
	}

	private void loadDefault() {
		setLastOpenedPath(Utils.getHomeDirectory());
		selectedModalities.put("Fingers", true);
		selectedModalities.put("Face", true);
		selectedModalities.put("Irises", false);
		selectedModalities.put("Palms", false);
		selectedModalities.put("Voices", true);
		setMatchingThreshold(BiometricUtils.getMatchingThresholdFromString("0.01%"));
		setFusionType(NMFusionType.FUSE_ALWAYS);
		setResultsLimit(10000);
	}

	/**
	 * The copy gets its own map of selected modalities.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		GeneralSettings copy = (GeneralSettings) super.clone();
		copy.selectedModalities = new HashMap<String, Boolean>(selectedModalities);
		return copy;
	}

	/**
	 * Write failures are printed, not thrown.
	 */
	public void save() {
		Serializer serializer = new Persister();
		try {
			serializer.write(this, new File(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys "Fingers", "Face", "Irises", "Palms" and "Voices"; the map is the settings' own, so
	 * changes to it are saved.
	 */
	public Map<String, Boolean> getSelectedModalities() {
		return selectedModalities;
	}

	public String getLastOpenedPath() {
		return lastOpenedPath;
	}

	public void setLastOpenedPath(String lastOpenedPath) {
		this.lastOpenedPath = lastOpenedPath;
	}

	public int getMatchingThreshold() {
		return matchingThreshold;
	}

	public void setMatchingThreshold(int matchingThreshold) {
		this.matchingThreshold = matchingThreshold;
	}

	public NMFusionType getFusionType() {
		return fusionType;
	}

	public void setFusionType(NMFusionType fusionType) {
		this.fusionType = fusionType;
	}

	public int getResultsLimit() {
		return resultsLimit;
	}

	public void setResultsLimit(int resultsLimit) {
		this.resultsLimit = resultsLimit;
	}
}
