package com.pelnenor.samples.fingers;

import com.pelnenor.biometrics.NFExtractor;
import com.pelnenor.cluster.TaskParameter;

import java.util.List;

/**
 * Single shared holder of the fingerprint extractor, created on first request.
 */
public final class FingerTools {

	private static FingerTools instance;

	public static FingerTools getInstance() {
		if (instance == null) {
			instance = new FingerTools();
		}
		return instance;
	}

	private final NFExtractor extractor = new NFExtractor();

	private FingerTools() {
	}

	public NFExtractor getExtractor() {
		return extractor;
	}

	/**
	 * Appends the fingerprint matcher settings as matching-task parameters (matcher part 0, the
	 * matcher's parameter ids).
	 */
	public static void addRemoteMatcherParametersFromApplicationSettings(List<TaskParameter> parameters) {
		FingersSettings settings = FingersSettings.getInstance();
		parameters.add(new TaskParameter(0, 10537, settings.getMatcherSpeed().getValue()));
		parameters.add(new TaskParameter(0, 10538, settings.getMatcherMaximalRotation()));
		parameters.add(new TaskParameter(0, 20537, settings.getMatcherMinimalMatchedFingerCount()));
		parameters.add(new TaskParameter(0, 20538, settings.getMatcherMinimalMatchedFingerThreshold()));
		parameters.add(new TaskParameter(0, 10539, settings.getMatcherMode()));
	}
}
