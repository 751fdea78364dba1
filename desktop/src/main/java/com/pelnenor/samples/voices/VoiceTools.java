package com.pelnenor.samples.voices;

import com.pelnenor.biometrics.NSExtractor;

/**
 * Single shared holder of the voice extractor, created on first request.
 */
final class VoiceTools {

	private static VoiceTools instance;

	public static VoiceTools getInstance() {
		if (instance == null) {
			instance = new VoiceTools();
		}
		return instance;
	}

	private final NSExtractor extractor = new NSExtractor();

	private VoiceTools() {
	}

	public NSExtractor getExtractor() {
		return extractor;
	}
}
