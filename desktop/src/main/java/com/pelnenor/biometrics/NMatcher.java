/*
 * Creates a native matcher and scores templates two ways: verify passes the handles of two NBuffer
 * templates to one native call, while identification spans calls, so identifyStart with the probe
 * comes before each identifyNext and identifyEnd closes the run. The identification methods pass a
 * ByteBuffer with remaining() as its size. Each getter and setter reads or writes one object
 * parameter by numeric id, and the speed settings are stored as an NMatchingSpeed's integer and
 * turned back with NMatchingSpeed.get.
 */
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.nio.ByteBuffer;

/**
 * Deprecated matcher of NTemplate templates. It verifies one saved template against another, or
 * identifies one against many: identifyStart with the probe, identifyNext for each gallery
 * template, identifyEnd. Scores are 0 for no match and grow with similarity. Its settings are
 * object parameters of part 0; the face and iris ids are the ones the matching server uses too.
 */
@Deprecated
public final class NMatcher extends NObject {

	static {
		// Bound before NTypeMap's callback can call NMatcherTypeOf; NMatchingSpeed is passed with
		// the type as a related class.
		Native.register(NMatcher.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMatcherTypeOf(rhValue);
			}
		}, NMatcher.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMatcher(handle, false);
			}
		}, NMatchingSpeed.class);
	}

	/**
	 * Each id is passed unchanged to getParameter and setParameter, and each has exactly one
	 * getter and one setter in this class.
	 */
	private static final int PARAMETER_FINGERS_MATCHING_SPEED = 10537;
	private static final int PARAMETER_FINGERS_MAXIMAL_ROTATION = 10538;
	private static final int PARAMETER_FINGERS_MIN_MATCHED_COUNT = 20537;
	private static final int PARAMETER_FINGERS_MIN_MATCHED_COUNT_THRESHOLD = 20538;
	private static final int PARAMETER_FINGERS_MODE = 10539;
	private static final int PARAMETER_FACES_MATCHING_SPEED = 11537;
	private static final int PARAMETER_FACES_MATCHING_THRESHOLD = 215;
	private static final int PARAMETER_IRISES_MATCHING_SPEED = 19537;
	private static final int PARAMETER_IRISES_MATCHING_THRESHOLD = 220;
	private static final int PARAMETER_IRISES_MAXIMAL_ROTATION = 19538;
	private static final int PARAMETER_IRISES_MIN_MATCHED_COUNT = 20737;
	private static final int PARAMETER_IRISES_MIN_MATCHED_COUNT_THRESHOLD = 20738;
	private static final int PARAMETER_PALMS_MATCHING_SPEED = 12537;
	private static final int PARAMETER_PALMS_MAXIMAL_ROTATION = 12538;
	private static final int PARAMETER_PALMS_MIN_MATCHED_COUNT = 20637;
	private static final int PARAMETER_PALMS_MIN_MATCHED_COUNT_THRESHOLD = 20638;
	private static final int PARAMETER_VOICES_UNIQUE_PHRASES_ONLY = 13539;

	private static native int NMatcherTypeOf(HNObjectByReference rhValue);
	private static native int NMatcherCreate(HNObjectByReference rhValue);
	/**
	 * The three identification natives take the template bytes with an explicit size rather than
	 * an NBuffer handle.
	 */
	private static native int NMatcherIdentifyStart(HNObject handle, ByteBuffer template, NativeSize size);
	private static native int NMatcherIdentifyNext(HNObject handle, ByteBuffer template, NativeSize size, IntByReference rScore);
	private static native int NMatcherIdentifyEnd(HNObject handle);
	/**
	 * The native call behind verify, which takes template handles instead of bytes.
	 */
	private static native int NMatcherVerifyN(HNObject handle, HNObject hTemplate1, HNObject hTemplate2, IntByReference rScore);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatcherTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Returns the bare handle; the public constructor claims it by passing true.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMatcherCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Private: outside code builds a matcher only through the no-argument constructor, and the
	 * FromHandle callback uses this one with false.
	 */
	private NMatcher(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NMatcher() {
		this(create(), true);
	}

	/**
	 * Starts an identification with the saved probe template, read from position to limit.
	 */
	public void identifyStart(ByteBuffer template) {
		if (template == null) throw new NullPointerException("template");
		// The size is remaining(), limit minus position: a buffer at position 16 with limit 1040
		// sends 1024 bytes. Nothing here moves the position.
		NResult.check(NMatcherIdentifyStart(getHandle(), template, new NativeSize(template.remaining())));
	}

	/**
	 * Matches the probe of identifyStart with one saved gallery template, read from position to
	 * limit, and returns the score.
	 */
	public int identifyNext(ByteBuffer template) {
		if (template == null) throw new NullPointerException("template");
		IntByReference rScore = new IntByReference();
		// Each call scores one gallery template against the probe held since identifyStart; the
		// status is checked before rScore is read.
		NResult.check(NMatcherIdentifyNext(getHandle(), template, new NativeSize(template.remaining()), rScore));
		return rScore.getValue();
	}

	public void identifyEnd() {
		// Closes the run identifyStart began; whether one is open is left to the native status, as
		// no Java state tracks it.
		NResult.check(NMatcherIdentifyEnd(getHandle()));
	}

	/**
	 * Matches two saved templates and returns the score.
	 */
	public int verify(NBuffer template1, NBuffer template2) {
		if (template1 == null) throw new NullPointerException("template1");
		if (template2 == null) throw new NullPointerException("template2");
		// Unlike identification no run is opened: both templates go in as NBuffer handles and one
		// score comes back.
		IntByReference rScore = new IntByReference();
		NResult.check(NMatcherVerifyN(getHandle(), template1.getHandle(), template2.getHandle(), rScore));
		return rScore.getValue();
	}

	public void setFingersMatchingSpeed(NMatchingSpeed value) {
		if (value == null) throw new NullPointerException("value");
		// Stores the enum's integer; getFingersMatchingSpeed turns it back into a constant with
		// NMatchingSpeed.get.
		setParameter(PARAMETER_FINGERS_MATCHING_SPEED, value.getValue());
	}

	public void setFingersMaximalRotation(int value) {
		setParameter(PARAMETER_FINGERS_MAXIMAL_ROTATION, value);
	}

	public void setFingersMinMatchedCount(int value) {
		setParameter(PARAMETER_FINGERS_MIN_MATCHED_COUNT, value);
	}

	public void setFingersMinMatchedCountThreshold(int value) {
		setParameter(PARAMETER_FINGERS_MIN_MATCHED_COUNT_THRESHOLD, value);
	}

	/**
	 * The mode is a raw integer with no enum or range check in this class.
	 */
	public void setFingersMode(int value) {
		setParameter(PARAMETER_FINGERS_MODE, value);
	}

	public NMatchingSpeed getFacesMatchingSpeed() {
		// Reads the stored integer and maps it through NMatchingSpeed.get, the reverse of the
		// setter's getValue.
		return NMatchingSpeed.get(getParameter(PARAMETER_FACES_MATCHING_SPEED, Integer.class));
	}

	public void setFacesMatchingSpeed(NMatchingSpeed value) {
		if (value == null) throw new NullPointerException("value");
		setParameter(PARAMETER_FACES_MATCHING_SPEED, value.getValue());
	}

	public int getFacesMatchingThreshold() {
		return getParameter(PARAMETER_FACES_MATCHING_THRESHOLD, Integer.class);
	}

	public void setFacesMatchingThreshold(int value) {
		// No range check is done here; the integer goes to the parameter as given.
		setParameter(PARAMETER_FACES_MATCHING_THRESHOLD, value);
	}

	public NMatchingSpeed getIrisesMatchingSpeed() {
		return NMatchingSpeed.get(getParameter(PARAMETER_IRISES_MATCHING_SPEED, Integer.class));
	}

	public void setIrisesMatchingSpeed(NMatchingSpeed value) {
		if (value == null) throw new NullPointerException("value");
		setParameter(PARAMETER_IRISES_MATCHING_SPEED, value.getValue());
	}

	public int getIrisesMatchingThreshold() {
		return getParameter(PARAMETER_IRISES_MATCHING_THRESHOLD, Integer.class);
	}

	public void setIrisesMatchingThreshold(int value) {
		setParameter(PARAMETER_IRISES_MATCHING_THRESHOLD, value);
	}

	public int getIrisesMaximalRotation() {
		return getParameter(PARAMETER_IRISES_MAXIMAL_ROTATION, Integer.class);
	}

	public void setIrisesMaximalRotation(int value) {
		// Rotation, like the other integer settings, is stored without conversion or checks.
		setParameter(PARAMETER_IRISES_MAXIMAL_ROTATION, value);
	}

	public int getIrisesMinMatchedCount() {
		return getParameter(PARAMETER_IRISES_MIN_MATCHED_COUNT, Integer.class);
	}

	public void setIrisesMinMatchedCount(int value) {
		// The minimum count and its threshold are separate parameters, 20737 and 20738, each set
		// on its own.
		setParameter(PARAMETER_IRISES_MIN_MATCHED_COUNT, value);
	}

	public int getIrisesMinMatchedCountThreshold() {
		return getParameter(PARAMETER_IRISES_MIN_MATCHED_COUNT_THRESHOLD, Integer.class);
	}

	public void setIrisesMinMatchedCountThreshold(int value) {
		setParameter(PARAMETER_IRISES_MIN_MATCHED_COUNT_THRESHOLD, value);
	}

	public NMatchingSpeed getPalmsMatchingSpeed() {
		return NMatchingSpeed.get(getParameter(PARAMETER_PALMS_MATCHING_SPEED, Integer.class));
	}

	public void setPalmsMatchingSpeed(NMatchingSpeed value) {
		if (value == null) throw new NullPointerException("value");
		// Null is rejected before getValue is called, the same as in the other speed setters.
		setParameter(PARAMETER_PALMS_MATCHING_SPEED, value.getValue());
	}

	public int getPalmsMaximalRotation() {
		return getParameter(PARAMETER_PALMS_MAXIMAL_ROTATION, Integer.class);
	}

	public void setPalmsMaximalRotation(int value) {
		setParameter(PARAMETER_PALMS_MAXIMAL_ROTATION, value);
	}

	public int getPalmsMinMatchedCount() {
		return getParameter(PARAMETER_PALMS_MIN_MATCHED_COUNT, Integer.class);
	}

	public void setPalmsMinMatchedCount(int value) {
		setParameter(PARAMETER_PALMS_MIN_MATCHED_COUNT, value);
	}

	public int getPalmsMinMatchedCountThreshold() {
		return getParameter(PARAMETER_PALMS_MIN_MATCHED_COUNT_THRESHOLD, Integer.class);
	}

	public void setPalmsMinMatchedCountThreshold(int value) {
		setParameter(PARAMETER_PALMS_MIN_MATCHED_COUNT_THRESHOLD, value);
	}

	/**
	 * The only voice setting, a boolean read back by isVoicesUniquePhrasesOnly.
	 */
	public void setVoicesUniquePhrasesOnly(boolean value) {
		setParameter(PARAMETER_VOICES_UNIQUE_PHRASES_ONLY, value);
	}

	/**
	 * The finger getters sit after the voice setter, away from their setters near the top; each
	 * reads the same id its setter writes.
	 */
	public NMatchingSpeed getFingersMatchingSpeed() {
		return NMatchingSpeed.get(getParameter(PARAMETER_FINGERS_MATCHING_SPEED, Integer.class));
	}

	public int getFingersMaximalRotation() {
		return getParameter(PARAMETER_FINGERS_MAXIMAL_ROTATION, Integer.class);
	}

	public int getFingersMinMatchedCount() {
		return getParameter(PARAMETER_FINGERS_MIN_MATCHED_COUNT, Integer.class);
	}

	public int getFingersMinMatchedCountThreshold() {
		return getParameter(PARAMETER_FINGERS_MIN_MATCHED_COUNT_THRESHOLD, Integer.class);
	}

	/**
	 * Returns the raw mode integer the setter stored.
	 */
	public int getFingersMode() {
		return getParameter(PARAMETER_FINGERS_MODE, Integer.class);
	}

	public boolean isVoicesUniquePhrasesOnly() {
		// The Boolean from getParameter is unboxed on return.
		return getParameter(PARAMETER_VOICES_UNIQUE_PHRASES_ONLY, Boolean.class);
	}
}
