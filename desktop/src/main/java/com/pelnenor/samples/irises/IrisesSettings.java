/*
 * Keeps the iris settings as one shared object that is read from an XML file through Simple XML,
 * alongside a second shared object that holds the defaults. getInstance triggers load once. load
 * goes through getDefaultInstance first, both for the file path and for the copy used as a
 * fallback. loadDefault fills the defaults from a freshly built extractor and matcher. Setters
 * change memory only, and save writes the whole object back to the path held in filename.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.biometrics.NEExtractor;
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
 * Iris settings, kept in irises.xml in the settings folder: the folder last opened on the irises
 * page, the extractor and the matcher settings. A missing or unreadable file gives a copy of the
 * defaults, which are read from a fresh NEExtractor and NMatcher.
 */
@Default
public final class IrisesSettings implements Cloneable {

	/**
	 * Set by the first getInstance call; every later caller shares this object, so a change made
	 * on one page is seen by all of them until it is saved.
	 */
	private static IrisesSettings instance;
	/**
	 * Kept apart from instance so that the default values and the file path stay untouched when
	 * instance is edited; load clones it for the fallback.
	 */
	private static IrisesSettings defaultInstance;

	/**
	 * On the first call, defaults are read; later calls return the same object.
	 */
	public static IrisesSettings getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new IrisesSettings();
			defaultInstance.loadDefault();
		}
		return defaultInstance;
	}

	/**
	 * The first call reads the file; later calls return the same object.
	 */
	public static IrisesSettings getInstance() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}

	/**
	 * The path is itself stored in the file, so a value read back changes where save writes but
	 * not where load reads, since load always takes the path from the default object.
	 */
	@Element(required = false)
	private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "irises.xml";

	@Element(required = false)
	private String lastOpenedPath;
	private int extractorInnerBoundaryFrom;
	private int extractorInnerBoundaryTo;
	private int extractorOuterBoundaryFrom;
	private int extractorOuterBoundaryTo;
	private boolean extractorDeinterlace;
	private NMatchingSpeed matcherSpeed;
	private int matcherThreshold;
	private int matcherMaximalRotation;
	private int matcherMinimalMatchedIrisCount;
	private int matcherMinimalMatchedIrisThreshold;

	private IrisesSettings() {
	}

	private static IrisesSettings load() {
		try {
			// The default object is built here if needed, so the path is known even while instance
			// is still null.
			File file = new File(getDefaultInstance().filename);
			if (file.exists()) {
				return new Persister().read(IrisesSettings.class, file);
			}
		} catch (Exception e) {
			// An unreadable file falls back to the defaults below.
		}
		try {
			// A field-by-field copy; setters only reassign fields, so edits to the copy never
			// reach the defaults.
			return (IrisesSettings) getDefaultInstance().clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone does not throw here; reaching this
			// line would mean that contract was broken.
			throw new AssertionError(e);
		}
	}

	private void loadDefault() {
		// Each value below is read from a newly constructed extractor or matcher, so the defaults
		// follow whatever the library itself starts with.
		lastOpenedPath = Utils.getHomeDirectory();
		NEExtractor extractor = new NEExtractor();
		extractorInnerBoundaryFrom = extractor.getInnerBoundaryFrom();
		extractorInnerBoundaryTo = extractor.getInnerBoundaryTo();
		extractorOuterBoundaryFrom = extractor.getOuterBoundaryFrom();
		extractorOuterBoundaryTo = extractor.getOuterBoundaryTo();
		extractorDeinterlace = extractor.isDeinterlace();
		NMatcher matcher = new NMatcher();
		matcherSpeed = matcher.getIrisesMatchingSpeed();
		matcherThreshold = matcher.getIrisesMatchingThreshold();
		matcherMaximalRotation = matcher.getIrisesMaximalRotation();
		matcherMinimalMatchedIrisCount = matcher.getIrisesMinMatchedCount();
		matcherMinimalMatchedIrisThreshold = matcher.getIrisesMinMatchedCountThreshold();
	}

	/**
	 * Write failures are printed and not rethrown.
	 */
	public void save() {
		Serializer serializer = new Persister();
		try {
			// Writes every stored field, including filename, so the saved file names its own
			// location.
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

	public int getExtractorInnerBoundaryFrom() {
		return extractorInnerBoundaryFrom;
	}

	public void setExtractorInnerBoundaryFrom(int value) {
		extractorInnerBoundaryFrom = value;
	}

	public int getExtractorInnerBoundaryTo() {
		return extractorInnerBoundaryTo;
	}

	public void setExtractorInnerBoundaryTo(int value) {
		extractorInnerBoundaryTo = value;
	}

	public int getExtractorOuterBoundaryFrom() {
		return extractorOuterBoundaryFrom;
	}

	public void setExtractorOuterBoundaryFrom(int value) {
		extractorOuterBoundaryFrom = value;
	}

	public int getExtractorOuterBoundaryTo() {
		return extractorOuterBoundaryTo;
	}

	public void setExtractorOuterBoundaryTo(int value) {
		extractorOuterBoundaryTo = value;
	}

	public boolean isExtractorDeinterlace() {
		return extractorDeinterlace;
	}

	public void setExtractorDeinterlace(boolean value) {
		extractorDeinterlace = value;
	}

	public NMatchingSpeed getMatcherSpeed() {
		return matcherSpeed;
	}

	public void setMatcherSpeed(NMatchingSpeed value) {
		matcherSpeed = value;
	}

	public int getMatcherThreshold() {
		return matcherThreshold;
	}

	public void setMatcherThreshold(int value) {
		matcherThreshold = value;
	}

	public int getMatcherMaximalRotation() {
		return matcherMaximalRotation;
	}

	public void setMatcherMaximalRotation(int value) {
		matcherMaximalRotation = value;
	}

	public int getMatcherMinimalMatchedIrisCount() {
		return matcherMinimalMatchedIrisCount;
	}

	public void setMatcherMinimalMatchedIrisCount(int value) {
		matcherMinimalMatchedIrisCount = value;
	}

	public int getMatcherMinimalMatchedIrisThreshold() {
		return matcherMinimalMatchedIrisThreshold;
	}

	public void setMatcherMinimalMatchedIrisThreshold(int value) {
		matcherMinimalMatchedIrisThreshold = value;
	}
}
