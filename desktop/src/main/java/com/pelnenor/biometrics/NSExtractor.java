/*
 * Wraps a deprecated native extractor that turns sound buffers into an NSRecord plus an extraction
 * status. Extraction runs either in one call to extract or across a session of extractStart,
 * repeated extractNext calls and extractEnd. The Java object keeps no session state: those three
 * methods pass only the native handle, so progress between them lives in the native extractor.
 * Results come back in ExtractResult, whose fields are filled differently depending on the method
 * that produced them. Settings are read and written through inherited getParameter and
 * setParameter under the integer ids declared here.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

@Deprecated
public final class NSExtractor extends NObject {

	/**
	 * Read-only result of one extraction step. extractNext sets only status and voiceDetected;
	 * extractEnd and extract set record, status and both durations and always leave voiceDetected
	 * false; only extractEnd can set voice.
	 */
	public static final class ExtractResult {

		private NSRecord record;
		private NSEExtractionStatus status;
		private NSoundBuffer voice;
		private long voiceStart;
		private long voiceDuration;
		private boolean voiceDetected;

		private ExtractResult(NSRecord record, NSEExtractionStatus status, NSoundBuffer voice, long voiceStart, long voiceDuration, boolean voiceDetected) {
			this.record = record;
			this.status = status;
			this.voice = voice;
			this.voiceStart = voiceStart;
			this.voiceDuration = voiceDuration;
			this.voiceDetected = voiceDetected;
		}

		public NSRecord getRecord() {
			return record;
		}

		public NSEExtractionStatus getStatus() {
			return status;
		}

		public NSoundBuffer getVoice() {
			return voice;
		}

		public long getVoiceStart() {
			return voiceStart;
		}

		public long getVoiceDuration() {
			return voiceDuration;
		}

		public boolean getVoiceDetected() {
			return voiceDetected;
		}

	}

	/**
	 * Ids handed unchanged to getParameter and setParameter by the accessors at the end of the
	 * class.
	 */
	public static final int PARAMETER_MIN_PHRASE_DURATION = 34036;
	public static final int PARAMETER_MAX_PHRASE_DURATION = 34037;
	public static final int PARAMETER_MAX_PAUSE_DURATION = 35012;
	public static final int PARAMETER_USE_SPEAKER_DETECTION = 35020;
	public static final int PARAMETER_EXTRACT_TEXT_DEPENDENT_FEATURES = 34048;
	public static final int PARAMETER_EXTRACT_TEXT_INDEPENDENT_FEATURES = 34049;

	private static native int NSExtractorTypeOf(HNObjectByReference rhValue);

	private static native int NseCreate(HNObjectByReference rhValue);

	private static native int NseExtractEx(HNObject hExtractor, int phraseId, HNObject hSoundBuffer, LongByReference rVoiceStart,
			LongByReference rVoiceDuration, IntByReference rStatus, HNObjectByReference rhValue);

	private static native int NseExtractStart(HNObject hExtractor, int phraseId);

	private static native int NseExtractNextEx(HNObject hExtractor, HNObject hSoundBuffer, BooleanByReference rVoiceDetected,
			IntByReference rStatus);

	private static native int NseExtractEndEx(HNObject hExtractor, LongByReference rVoiceStart, LongByReference rVoiceDuration,
			HNObjectByReference rhVoice, IntByReference rStatus, HNObjectByReference rhValue);

	/**
	 * Creates the native extractor; the public constructor claims the returned handle.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NseCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Same wrap-then-null pattern as the template class: the finally block unrefs the raw handle
	 * only if fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSExtractorTypeOf(rhValue));

		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	static {
		// Binds the native methods, then registers a factory that wraps handles with claimHandle
		// false, along with the NSEExtractionStatus, NSRecord and NSoundBuffer classes.
		Native.register(NSExtractor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSExtractorTypeOf(rhValue);
			}
		}, NSExtractor.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NSExtractor(handle, false);
			}
		}, NSEExtractionStatus.class, NSRecord.class, NSoundBuffer.class);
	}

	private NSExtractor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NSExtractor() {
		this(create(), true);
	}

	/**
	 * Only forwards phraseId to the native session start; nothing is stored on the Java side.
	 */
	public void extractStart(int phraseId) {
		NResult.check(NseExtractStart(getHandle(), phraseId));
	}

	/**
	 * Feeds one buffer into the open session; the native call reports whether voice was detected
	 * and a status code that NSEExtractionStatus.get maps to the enum.
	 */
	public ExtractResult extractNext(NSoundBuffer soundBuffer) {
		if (soundBuffer == null)
			throw new NullPointerException("soundBuffer");

		BooleanByReference rVoiceDetected = new BooleanByReference();
		IntByReference rValue = new IntByReference();
		NResult.check(NseExtractNextEx(getHandle(), soundBuffer.getHandle(), rVoiceDetected, rValue));
		// This step yields no record, voice or timing, so those slots are null and both durations
		// 0.
		return new ExtractResult(null, NSEExtractionStatus.get(rValue.getValue()), null, 0, 0, rVoiceDetected.getValue());
	}

	public ExtractResult extractEnd() {
		return extractEnd(false);
	}

	/**
	 * extractEnd() calls this with false.
	 */
	public ExtractResult extractEnd(boolean retrieveVoice) {
		LongByReference rVoiceStart = new LongByReference();
		LongByReference rVoiceDuration = new LongByReference();
		// A null out-reference is passed when the voice is not wanted, and hVoice then stays null
		// below.
		HNObjectByReference rhVoice = retrieveVoice ? new HNObjectByReference() : null;
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NseExtractEndEx(getHandle(), rVoiceStart, rVoiceDuration, rhVoice, rStatus, rhValue));

		HNObject hVoice = (rhVoice == null) ? null : rhVoice.getValue();
		HNObject hValue = rhValue.getValue();
		try {
			// Each handle is nulled right after its wrapper is built, so if wrapping the record
			// throws, the finally block unrefs only the raw record handle and not the voice
			// already wrapped.
			NSoundBuffer voice = fromHandle(hVoice, NSoundBuffer.class);
			hVoice = null;
			NSRecord record = fromHandle(hValue, NSRecord.class);
			hValue = null;
			// Native start and duration values pass through NTypes.toDuration before being stored;
			// voiceDetected is always false here.
			return new ExtractResult(record, NSEExtractionStatus.get(rStatus.getValue()), voice, NTypes.toDuration(rVoiceStart.getValue()),
					NTypes.toDuration(rVoiceDuration.getValue()), false);
		} finally {
			unref(hVoice);
			unref(hValue);
		}
	}

	/**
	 * Runs extraction on a single buffer in one native call; no voice reference is requested, so
	 * the voice slot is always null.
	 */
	public ExtractResult extract(int phraseId, NSoundBuffer soundBuffer) {
		if (soundBuffer == null)
			throw new NullPointerException("soundBuffer");

		LongByReference rVoiceStart = new LongByReference();
		LongByReference rVoiceDuration = new LongByReference();
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NseExtractEx(getHandle(), phraseId, soundBuffer.getHandle(), rVoiceStart, rVoiceDuration, rStatus, rhValue));

		HNObject hValue = rhValue.getValue();
		try {
			NSRecord record = fromHandle(hValue, NSRecord.class);
			hValue = null;
			return new ExtractResult(record, NSEExtractionStatus.get(rStatus.getValue()), null, NTypes.toDuration(rVoiceStart.getValue()),
								   NTypes.toDuration(rVoiceDuration.getValue()), false);
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The Raw accessors pass integers straight through getParameter and setParameter with no
	 * NTypes.toDuration conversion, unlike the durations in ExtractResult.
	 */
	public int getMinPhraseDurationRaw() {
        return getParameter(PARAMETER_MIN_PHRASE_DURATION, Integer.class);
    }

    public void setMinPhraseDurationRaw(int value) {
        setParameter(PARAMETER_MIN_PHRASE_DURATION, value);
    }

    public int getMaxPhraseDurationRaw() {
        return getParameter(PARAMETER_MAX_PHRASE_DURATION, Integer.class);
    }

    public void setMaxPhraseDurationRaw(int value) {
        setParameter(PARAMETER_MAX_PHRASE_DURATION, value);
    }

    public int getMaxPauseDurationRaw() {
        return getParameter(PARAMETER_MAX_PAUSE_DURATION, Integer.class);
    }

    public void setMaxPauseDurationRaw(int value) {
        setParameter(PARAMETER_MAX_PAUSE_DURATION, value);
    }

	/**
	 * Boolean switches, each read and written under its own parameter id.
	 */
	public boolean getUseSpeakerDetection() {
		return getParameter(PARAMETER_USE_SPEAKER_DETECTION, Boolean.class);
	}

	public void setUseSpeakerDetection(boolean value) {
		setParameter(PARAMETER_USE_SPEAKER_DETECTION, value);
	}

	public boolean isExtractTextDependentFeatures() {
		return getParameter(PARAMETER_EXTRACT_TEXT_DEPENDENT_FEATURES, Boolean.class);
	}

	public void setExtractTextDependentFeatures(boolean value) {
		setParameter(PARAMETER_EXTRACT_TEXT_DEPENDENT_FEATURES, value);
	}

	public boolean isExtractTextIndependentFeatures() {
		return getParameter(PARAMETER_EXTRACT_TEXT_INDEPENDENT_FEATURES, Boolean.class);
	}

	public void setExtractTextIndependentFeatures(boolean value) {
		setParameter(PARAMETER_EXTRACT_TEXT_INDEPENDENT_FEATURES, value);
	}
}
