/*
 * Lazily created singleton around one NLExtractor. The constructor copies the thresholds and
 * options from FacesSettings into it. Later settings changes reach the extractor only when
 * updateExtractor is called again. A static helper appends the matcher speed and threshold to a
 * remote task's parameter list.
 */
package com.pelnenor.samples.faces;

import com.pelnenor.biometrics.NLExtractor;
import com.pelnenor.cluster.TaskParameter;

import java.util.List;

public final class FaceTools {

	private static FaceTools instance;

	/**
	 * Created on the first call, and the same instance is returned afterwards.
	 */
	public static FaceTools getInstance() {
		if (instance == null)
			instance = new FaceTools();
		return instance;
	}

	private NLExtractor extractor = null;

	private FaceTools() {
		extractor = new NLExtractor();
		updateExtractor();
	}

	public NLExtractor getExtractor() {
		return extractor;
	}

	/**
	 * Copies each setting once, so call this again after FacesSettings changes.
	 */
	public void updateExtractor() {
		FacesSettings settings = FacesSettings.getInstance();
		extractor.setFaceConfidenceThreshold(settings.getExtractorFaceConfidenceThreshold());
		extractor.setFaceQualityThreshold(settings.getExtractorFaceQualityThreshold());
		extractor.setLivenessThreshold(settings.getExtractorLivenessThreshold());
		extractor.setMaxIod(settings.getExtractorMaxIod());
		extractor.setMaxRollAngleDeviation(settings.getExtractorMaxRollAngleDeviation());
		extractor.setMinIod(settings.getExtractorMinIod());
		extractor.setFavorLargestFace(settings.isExtractorFavorLargestFace());
		extractor.setUseLivenessCheck(settings.isExtractorUseLivenessCheck());
		extractor.setDetectAllFeaturePoints(settings.isExtractorDetectAllFeaturesFromFile());
		extractor.setMaxYawAngleDeviation(settings.getExtractorMaxYawAngleDeviation());
		// The live-enroll frame count becomes the extractor's maximum stream length in frames.
		extractor.setMaxStreamDurationInFrames(settings.getExtractorLiveEnrollFrameCount());
	}

	/**
	 * Appends to the caller's list without checking for existing entries, so calling it twice adds
	 * both parameters twice.
	 */
	public static void addRemoteMatcherParametersFromApplicationSettings(List<TaskParameter> parameters) {
		FacesSettings settings = FacesSettings.getInstance();
		// Matcher speed and matching threshold parameters, addressed by numeric category and id
		parameters.add(new TaskParameter(0, 11537, settings.getMatcherSpeed().getValue()));
		parameters.add(new TaskParameter(0, 215, settings.getMatcherThreshold()));
	}

}
