/*
 * Holds face extractor and matcher settings and stores them as XML through the Simple XML
 * Persister. There are two lazily created shared objects. The default one takes its values from a
 * freshly built NLExtractor and NMatcher. The current one is read from the settings file, or
 * cloned from the default when the file is missing or cannot be read. save writes the object's
 * fields back to the file named by its filename field.
 */
package com.pelnenor.samples.faces;

import com.pelnenor.biometrics.NLETemplateSize;
import com.pelnenor.biometrics.NLExtractor;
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
public final class FacesSettings implements Cloneable {

	private static FacesSettings instance;
	private static FacesSettings defaultInstance;

	/**
	 * Created and filled on first call only, so the NLExtractor and NMatcher used for the defaults
	 * are built once.
	 */
	public static FacesSettings getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new FacesSettings();
			defaultInstance.loadDefault();
		}
		return defaultInstance;
	}

	/**
	 * The new object created here only serves to call load. load replaces the static instance with
	 * the deserialized or cloned object, and that replacement is what gets returned.
	 */
	public static FacesSettings getInstance() {
		if (instance == null) {
			instance = new FacesSettings();
			instance.load();
		}
		return instance;
	}

	/**
	 * Serialized as well. When a file is read, any filename stored in it replaces this computed
	 * path, and later save calls use the stored one.
	 */
	@Element(required = false)
    private String filename = SettingsUtils.getSettingsFolder() + Utils.FILE_SEPARATOR + "faces.xml";

	@Element(required = false)
	private String lastOpenedPath;
	private int extractorMinIod;
	private int extractorMaxIod;
	private int extractorFaceQuality;
	private int extractorLiveEnrollFrameCount;
	private short extractorMaxRollAngleDeviation;
	private short extractorMaxYawAngleDeviation;
	private double extractorFaceConfidence;
	private double extractorLivenessThreshold;
	private boolean extractorUseLivenessCheck;
	private boolean extractorFavorLargestFace;
	private boolean extractorDetectAllFeaturesFromFile;
	
	private NLETemplateSize enrollTemplateSize;
	private NLETemplateSize identificationTemplateSize;
	private NMatchingSpeed matcherSpeed;
	private int matcherThreshold;

	private FacesSettings() {

	}
	/**
	 * An existing file is read into a brand-new object. A missing file or any read exception falls
	 * back to a copy of the default instance. The clone is field by field, so it shares the
	 * default's String and enum references.
	 */
	private void load() {
		try {
		    File file = new File(filename);
	    	if (file.exists()) {
	    		Serializer serializer = new Persister();
	    		instance = serializer.read(FacesSettings.class, file);
	    	} else {
	    		instance = (FacesSettings)getDefaultInstance().clone();
	    	}
		} catch (Exception e) {
			try {
				instance = (FacesSettings)getDefaultInstance().clone();
			} catch (CloneNotSupportedException e2) {
				//Should not happen.
			}
		}
	}

	/**
	 * Most values come from the initial state of new NLExtractor and NMatcher objects. Both
	 * template sizes are fixed to LARGE and detectAllFeaturesFromFile is forced to true. The
	 * live-enroll frame count comes from the extractor's maximum stream duration in frames.
	 */
	private void loadDefault() {
		this.setLastOpenedPath(Utils.getHomeDirectory());

		this.setIdentificationTemplateSize(NLETemplateSize.LARGE);
		this.setEnrollmentTemplateSize(NLETemplateSize.LARGE);

		NLExtractor extractor = new NLExtractor();
		this.setExtractorFaceConfidenceThreshold(extractor.getFaceConfidenceThreshold());
		this.setExtractorFaceQualityThreshold(extractor.getFaceQualityThreshold());
		this.setExtractorLivenessThreshold(extractor.getLivenessThreshold());
		this.setExtractorMaxIod(extractor.getMaxIod());
		this.setExtractorMaxRollAngleDeviation(extractor.getMaxRollAngleDeviation());
		this.setExtractorMinIod(extractor.getMinIod());
		this.setExtractorFavorLargestFace(extractor.isFavorLargestFace());
		this.setExtractorUseLivenessCheck(extractor.isUseLivenessCheck());
		this.setExtractorDetectAllFeaturesFromFile(true);
		this.setExtractorMaxYawAngleDeviation(extractor.getMaxYawAngleDeviation());
		this.setExtractorMaxRollAngleDeviation(extractor.getMaxRollAngleDeviation());
		this.setExtractorLiveEnrollFrameCount(extractor.getMaxStreamDurationInFrames());

		NMatcher matcher = new NMatcher();
		this.setMatcherSpeed(matcher.getFacesMatchingSpeed());
		this.setMatcherThreshold(matcher.getFacesMatchingThreshold());
	}

	/**
	 * Write errors are printed, not thrown, so a caller cannot tell whether the file was written.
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

	public void setLastOpenedPath(String lastPath) {
		this.lastOpenedPath = lastPath;
	}

	public int getExtractorMinIod() {
		return extractorMinIod;
	}

	public void setExtractorMinIod(int minIod) {
		this.extractorMinIod = minIod;
	}

	public int getExtractorMaxIod() {
		return extractorMaxIod;
	}

	public void setExtractorMaxIod(int maxIod) {
		this.extractorMaxIod = maxIod;
	}

	/**
	 * The getter and setter names differ from the field name extractorFaceQuality, and the field
	 * name is what Simple uses for the XML element.
	 */
	public int getExtractorFaceQualityThreshold() {
		return extractorFaceQuality;
	}

	public void setExtractorFaceQualityThreshold(int faceQuality) {
		this.extractorFaceQuality = faceQuality;
	}

	public double getExtractorFaceConfidenceThreshold() {
		return extractorFaceConfidence;
	}

	public void setExtractorFaceConfidenceThreshold(double faceConfidence) {
		this.extractorFaceConfidence = faceConfidence;
	}

	public short getExtractorMaxRollAngleDeviation() {
		return extractorMaxRollAngleDeviation;
	}

	public void setExtractorMaxRollAngleDeviation(short maxRollAngleDeviation) {
		this.extractorMaxRollAngleDeviation = maxRollAngleDeviation;
	}

	/**
	 * Backed by the field enrollTemplateSize, which is the name that appears in the XML.
	 */
	public NLETemplateSize getEnrollmentTemplateSize() {
		return enrollTemplateSize;
	}

	public void setEnrollmentTemplateSize(NLETemplateSize templateSize) {
		this.enrollTemplateSize = templateSize;
	}

	public NLETemplateSize getIdentificationTemplateSize() {
		return identificationTemplateSize;
	}

	public void setIdentificationTemplateSize(NLETemplateSize templateSize) {
		this.identificationTemplateSize = templateSize;
	}

	public NMatchingSpeed getMatcherSpeed() {
		return matcherSpeed;
	}

	public void setMatcherSpeed(NMatchingSpeed speed) {
		this.matcherSpeed = speed;
	}

	public int getMatcherThreshold() {
		return matcherThreshold;
	}

	public void setMatcherThreshold(int threshold) {
		this.matcherThreshold = threshold;
	}

	public boolean isExtractorFavorLargestFace() {
		return extractorFavorLargestFace;
	}

	public void setExtractorFavorLargestFace(boolean favorLargestFace) {
		this.extractorFavorLargestFace = favorLargestFace;
	}

	public boolean isExtractorUseLivenessCheck() {
		return extractorUseLivenessCheck;
	}

	public void setExtractorUseLivenessCheck(boolean useLivenessCheck) {
		this.extractorUseLivenessCheck = useLivenessCheck;
	}

	public double getExtractorLivenessThreshold() {
		return extractorLivenessThreshold;
	}

	public void setExtractorLivenessThreshold(double livenessCheckThreshold) {
		this.extractorLivenessThreshold = livenessCheckThreshold;
	}

	/**
	 * Set from the extractor's maximum stream duration in frames in loadDefault.
	 */
	public int getExtractorLiveEnrollFrameCount() {
		return extractorLiveEnrollFrameCount;
	}

	public void setExtractorLiveEnrollFrameCount(int extractorLivenEnrollFrameCount) {
		this.extractorLiveEnrollFrameCount = extractorLivenEnrollFrameCount;
	}

	public short getExtractorMaxYawAngleDeviation() {
		return extractorMaxYawAngleDeviation;
	}

	/**
	 * loadDefault sets this to true, not to an extractor value.
	 */
	public boolean isExtractorDetectAllFeaturesFromFile() {
		return extractorDetectAllFeaturesFromFile;
	}

	public void setExtractorMaxYawAngleDeviation(short yawAngleDeviation) {
		this.extractorMaxYawAngleDeviation = yawAngleDeviation;
	}

	public void setExtractorDetectAllFeaturesFromFile(boolean detectFeaturesFromFile) {
		this.extractorDetectAllFeaturesFromFile = detectFeaturesFromFile;
	}

}
