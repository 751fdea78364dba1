package com.pelnenor.samples.voices;

import com.pelnenor.biometrics.NMatcher;
import com.pelnenor.samples.util.SettingsUtils;
import com.pelnenor.samples.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Voice settings, kept in voices.xml in the settings folder: the folder last opened on the voice
 * page, the phrases to say and the matcher setting. A missing or unreadable file gives a copy of
 * the defaults; the matcher default is read from a fresh NMatcher.
 */
@Default
public final class VoicesSettings implements Cloneable {

	private static VoicesSettings instance;
	private static VoicesSettings defaultInstance;

	/**
	 * The first call reads the file; later calls return the same object.
	 */
	public static VoicesSettings getInstance() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}

	private static VoicesSettings getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new VoicesSettings();
			defaultInstance.loadDefault();
		}
		return defaultInstance;
	}

	/**
	 * The path itself is stored in the XML, so an instance read from file writes back to the path
	 * recorded there.
	 */
	@Element(required = false)
	private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "voices.xml";

	@Element(required = false)
	private String lastOpenedPath;
	private List<Phrase> extractorPhrases;
	private boolean matcherUniquePhrasesOnly;

	private VoicesSettings() {
	}

	private static VoicesSettings load() {
		try {
			File file = new File(getDefaultInstance().filename);
			if (file.exists()) {
				return new Persister().read(VoicesSettings.class, file);
			}
		} catch (Exception e) {
			// An unreadable file falls back to the defaults below.
		}
		try {
			// The phrase list is shared with the defaults; setExtractorPhrases replaces it rather
			// than changing it.
			return (VoicesSettings) getDefaultInstance().clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	private void loadDefault() {
		lastOpenedPath = Utils.getHomeDirectory();
		extractorPhrases = new ArrayList<Phrase>(Arrays.asList(
				new Phrase(1, "My voice is my password"),
				new Phrase(2, "One two three four five six seven eight nine ten")));
		matcherUniquePhrasesOnly = new NMatcher().isVoicesUniquePhrasesOnly();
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

	public List<Phrase> getExtractorPhrases() {
		return extractorPhrases;
	}

	public void setExtractorPhrases(List<Phrase> phrases) {
		this.extractorPhrases = phrases;
	}

	public boolean isMatcherUniquePhrasesOnly() {
		return matcherUniquePhrasesOnly;
	}
}
