package com.pelnenor.samples.palms;

import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.cluster.TaskParameter;

import java.util.List;

/**
 * Single shared holder of the palmprint extractor, created on first request.
 */
public final class PalmTools {

	private static PalmTools instance;

	public static PalmTools getInstance() {
		if (instance == null) {
			instance = new PalmTools();
		}
		return instance;
	}

	private final NFExtractor extractor = new NFExtractor();

	private PalmTools() {
	}

	public NFExtractor getExtractor() {
		return extractor;
	}

	/**
	 * Appends the palmprint matcher settings as matching-task parameters (matcher part 0, the
	 * matcher's parameter ids).
	 */
	public static void addRemoteMatcherParametersFromApplicationSettings(List<TaskParameter> parameters) {
		PalmsSettings settings = PalmsSettings.getInstance();
		parameters.add(new TaskParameter(0, 12537, settings.getMatcherSpeed().getValue()));
		parameters.add(new TaskParameter(0, 12538, settings.getMatcherMaximalRotation()));
		parameters.add(new TaskParameter(0, 20637, settings.getMatcherMinimalMatchedFingerCount()));
		parameters.add(new TaskParameter(0, 20638, settings.getMatcherMinimalMatchedFingerThreshold()));
	}
}
