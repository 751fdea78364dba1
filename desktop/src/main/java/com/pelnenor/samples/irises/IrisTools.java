/*
 * Lazily created single holder of an NEExtractor that is configured from IrisesSettings.
 * updateExtractor copies the current settings onto the extractor, so it has to be called again
 * after the settings change. A static helper appends the matcher settings as TaskParameter entries
 * for remote matching.
 */
package com.pelnenor.samples.irises;

import com.pelnenor.biometrics.NEExtractor;
import com.pelnenor.cluster.TaskParameter;

import java.util.List;

public final class IrisTools {

	private static IrisTools instance;

	public static IrisTools getInstance() {
		if (instance == null) {
			instance = new IrisTools();
		}
		return instance;
	}

	private NEExtractor extractor = null;

	private IrisTools() {
		extractor = new NEExtractor();
		// The extractor is configured from the current settings as soon as it is created.
		updateExtractor();
	}

	public NEExtractor getExtractor() {
		return extractor;
	}

	public void updateExtractor() {
		IrisesSettings settings = IrisesSettings.getInstance();
		extractor.setInnerBoundaryFrom(settings.getExtractorInnerBoundaryFrom());
		extractor.setInnerBoundaryTo(settings.getExtractorInnerBoundaryTo());
		extractor.setOuterBoundaryFrom(settings.getExtractorOuterBoundaryFrom());
		extractor.setOuterBoundaryTo(settings.getExtractorOuterBoundaryTo());
		extractor.setDeinterlace(settings.isExtractorDeinterlace());
	}

	public static void addRemoteMatcherParametersFromApplicationSettings(List<TaskParameter> parameters) {
		IrisesSettings settings = IrisesSettings.getInstance();
		// Each entry pairs a fixed numeric parameter id with a current setting value. Entries are
		// appended to the caller's list, which is not cleared first. Speed is passed through its
		// getValue().
		parameters.add(new TaskParameter(0, 19537, settings.getMatcherSpeed().getValue()));
		parameters.add(new TaskParameter(0, 220, settings.getMatcherThreshold()));
		parameters.add(new TaskParameter(0, 19538, settings.getMatcherMaximalRotation()));
		parameters.add(new TaskParameter(0, 20737, settings.getMatcherMinimalMatchedIrisCount()));
		parameters.add(new TaskParameter(0, 20738, settings.getMatcherMinimalMatchedIrisThreshold()));
	}
}
