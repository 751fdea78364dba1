/*
 * Holds palm extraction and matching settings in two lazily created singletons: the current
 * settings, read from palms.xml in the settings folder with Simple XML, and defaults taken from a
 * fresh NFExtractor and NMatcher. getInstance reads the file, or falls back to a copy of the
 * defaults when the file is absent or unreadable. save writes the current fields back to the same
 * path. The @Default annotation lets the Simple XML serializer map the fields that have no
 * explicit annotation.
 */
package com.pelnenor.samples.palms;

import com.pelnenor.biometrics.NFEReturnedImage;
import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.biometrics.NFRidgeCountsType;
import com.pelnenor.biometrics.NMatcher;
import com.pelnenor.biometrics.NMatchingSpeed;
import com.pelnenor.samples.util.SettingsUtils;
import com.pelnenor.samples.util.Utils;

import java.io.File;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Default
public final class PalmsSettings implements Cloneable {

    private static PalmsSettings instance;
    private static PalmsSettings defaultInstance;

    @Element(required = false)
    private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "palms.xml";

    @Element(required = false)
    private String lastOpenedPath;

    // extraction settings
    private int extractorQualityThreshold;
    private int extractorMinimalMinutiaeCount;
    private boolean extractorUseQuality;
    private boolean extractorUseMinimalMinutiaeCount;
    private NFRidgeCountsType extractorRidgeCounts;
    private NFEReturnedImage extractorReturnedImage;

    // matching settings
    private int matcherMaximalRotation;
    private int matcherMinimalMatchedFingerCount;
    private int matcherMinimalMatchedFingerThreshold;
    private NMatchingSpeed matcherSpeed;

    public static PalmsSettings getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new PalmsSettings();
            defaultInstance.loadDefault();
        }
        return defaultInstance;
    }

    public static PalmsSettings getInstance() {
        if (instance == null) {
            instance = new PalmsSettings();
            // load() assigns a new object to instance, so the object created just above is
            // discarded and the static field ends up holding the read or cloned one.
            instance.load();
        }
        return instance;
    }

    private PalmsSettings() {
    }

    private void load() {
        File file = new File(filename);
        try {
            if (file.exists()) {
                Serializer serializer = new Persister();
                instance = serializer.read(PalmsSettings.class, file);
            } else {
                // Object.clone copies field by field, so later edits to the current settings leave
                // the defaults untouched.
                instance = (PalmsSettings) getDefaultInstance().clone();
            }
        } catch (Exception e) {
            try {
                instance = (PalmsSettings) getDefaultInstance().clone();
            } catch (CloneNotSupportedException ex) {
            }
        }
    }

    /**
     * Each default is the value that a newly constructed extractor or matcher reports for itself.
     */
    private PalmsSettings loadDefault() {
        setLastOpenedPath(Utils.getHomeDirectory());
        NFExtractor extractor = new NFExtractor();
        setExtractorReturnedImage(extractor.getReturnedImage());
        setExtractorRidgeCounts(extractor.getExtractedRidgeCounts());
        setExtractorUseQuality(extractor.isUseQuality());
        setExtractorQualityThreshold(extractor.getQualityThreshold());
        setExtractorMinimalMinutiaCount(extractor.getMinMinutiaCount());
        // The flag is true only when the extractor's minimum is positive; for example, a minimum
        // of 0 gives false.
        setExtractorUseMinimalMinutiaCount(extractor.getMinMinutiaCount() > 0);
        NMatcher matcher = new NMatcher();
        setMatcherSpeed(matcher.getPalmsMatchingSpeed());
        setMatcherMaximalRotation(matcher.getPalmsMaximalRotation());
        setMatcherMinimalMatchedFingerCount(matcher.getPalmsMinMatchedCount());
        setMatcherMinimalMatchedFingerThreshold(matcher.getPalmsMinMatchedCountThreshold());

        return this;
    }

    /**
     * Write failures are only printed, so a caller such as the panel's saveSettings still reports
     * success.
     */
    public void save() {
        Serializer serializer = new Persister();
        File file = new File(filename);
        try {
            serializer.write(this, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastOpenedPath() {
        return lastOpenedPath;
    }

    public void setLastOpenedPath(String openedPath) {
        lastOpenedPath = openedPath;
    }
    
    public int getMatcherMaximalRotation() {
        return matcherMaximalRotation;
    }
    
    public void setMatcherMaximalRotation(int maximalRotation) {
        matcherMaximalRotation = maximalRotation;
    }
    
    public NFEReturnedImage getExtractorReturnedImage() {
        return extractorReturnedImage;
    }
    
	public void setExtractorReturnedImage(NFEReturnedImage returnedImage) {
		extractorReturnedImage = returnedImage;
	}

    public boolean isExtractorUseQuality() {
        return extractorUseQuality;
    }

    public void setExtractorUseQuality(boolean useQuality) {
    	extractorUseQuality = useQuality;
    }

    public int getExtractorQualityThreshold() {
        return extractorQualityThreshold;
    }

    public void setExtractorQualityThreshold(int qualityThreshold) {
    	extractorQualityThreshold = qualityThreshold;
    }

    public int getExtractorMinimalMinutiaCount() {
        return extractorMinimalMinutiaeCount;
    }

    public void setExtractorMinimalMinutiaCount(int minimalMinutiaeCount) {
    	extractorMinimalMinutiaeCount = minimalMinutiaeCount;
    }

    public boolean isExtractorUseMinimalMinutiaCount() {
        return extractorUseMinimalMinutiaeCount;
    }
    
    public void setExtractorUseMinimalMinutiaCount(boolean useMinimalMinutiaeCount) {
    	extractorUseMinimalMinutiaeCount = useMinimalMinutiaeCount;
    }
    
    public NMatchingSpeed getMatcherSpeed() {
        return matcherSpeed;
    }

    public void setMatcherSpeed(NMatchingSpeed speed) {
        this.matcherSpeed = speed;
    }
    
    public int getMatcherMinimalMatchedFingerCount() {
        return matcherMinimalMatchedFingerCount;
    }

    public void setMatcherMinimalMatchedFingerCount(int minimalMatchedFingerCount) {
        this.matcherMinimalMatchedFingerCount = minimalMatchedFingerCount;
    }
    
    /**
     * Stored as an int; the panel converts it to and from text with BiometricUtils.
     */
    public int getMatcherMinimalMatchedFingerThreshold() {
        return matcherMinimalMatchedFingerThreshold;
    }
    
    public void setMatcherMinimalMatchedFingerThreshold(int minimalMatchedFingerThreshold) {
        this.matcherMinimalMatchedFingerThreshold = minimalMatchedFingerThreshold;
    }
    
    public NFRidgeCountsType getExtractorRidgeCounts() {
        return extractorRidgeCounts;
    }
    
    public void setExtractorRidgeCounts(NFRidgeCountsType ridgeCounts) {
        this.extractorRidgeCounts = ridgeCounts;
    }
}
