/*
 * Exposes the voice-related attributes of a native biometric attributes object: phrase id, an
 * attached NSRecord template, voice start and duration, whether voice was detected, and sound
 * level. Each accessor passes the object's handle to one native getter or setter and hands the
 * returned status to NResult.check, and getters then read the value from a by-reference holder.
 * New objects come from one of two native create calls, and getOwner narrows the inherited owner
 * to NVoice.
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
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

public final class NSAttributes extends NBiometricAttributes {
	
	static {
		Native.register(NSAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSAttributesTypeOf(rhValue);
			}
		}, NSAttributes.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSAttributes(handle, false);
			}
		}, NVoice.class);
	}

	private static native int NSAttributesTypeOf(HNObjectByReference rhValue);
	private static native int NSAttributesCreate(int phraseId, HNObjectByReference rhValue);
	private static native int NSAttributesCreateEx(HNObjectByReference rhValue);

	private static native int NSAttributesGetTemplate(HNObject handle, HNObjectByReference rhValue);
	private static native int NSAttributesSetTemplate(HNObject handle, HNObject value);
	private static native int NSAttributesGetPhraseId(HNObject handle, IntByReference rValue);
	private static native int NSAttributesSetPhraseId(HNObject handle, int value);
	
	private static native int NSAttributesGetVoiceStart(HNObject handle, LongByReference rValue);
	private static native int NSAttributesSetVoiceStart(HNObject handle, long value);
	private static native int NSAttributesGetVoiceDuration(HNObject handle, LongByReference rValue);
	private static native int NSAttributesSetVoiceDuration(HNObject handle, long value);
	private static native int NSAttributesIsVoiceDetected(HNObject handle, BooleanByReference rValue);
	private static native int NSAttributesSetIsVoiceDetected(HNObject handle, boolean value);

	private static native int NSAttributesGetSoundLevel(HNObject handle, DoubleByReference rValue);
	private static native int NSAttributesSetSoundLevel(HNObject handle, double value);

	/**
	 * Native creation with an explicit phrase id; the no-argument create below uses the separate
	 * Ex entry point, which takes no phrase id.
	 */
	private static HNObject create(int phraseId) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesCreate(phraseId, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Returns the NType the native library reports for this class, using the same
	 * clear-before-finally pattern as getTemplate so that the handle is released only when
	 * wrapping fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
	        NType value = fromHandle(hValue, true, true, com.pelnenor.lang.NType.class);
	        hValue = null;
	        return value;
		} finally {
			unref(hValue);
		}
	}

	private NSAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Each public constructor creates a fresh native object and wraps it with claimHandle true,
	 * while the registered factory wraps existing handles with false.
	 */
	public NSAttributes(int phraseId) {
		this(create(phraseId), true);
	}

	public NSAttributes() {
		this(create(), true);
	}

	/**
	 * The cast throws ClassCastException if the inherited owner is some other kind of object; a
	 * null owner passes through as null.
	 */
	@Override
	public NVoice getOwner() {
		return (NVoice) super.getOwner();
	}

	public int getPhraseId() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSAttributesGetPhraseId(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPhraseId(int value) {
		NResult.check(NSAttributesSetPhraseId(getHandle(), value));
	}

	public NSRecord getTemplate() {
		return getTemplate(true);
	}

	public NSRecord getTemplate(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The cache flag is forwarded as the third argument of fromHandle, and getTemplate()
			// always passes true. After fromHandle succeeds, hValue is cleared so the finally
			// block no longer passes the handle to unref; if wrapping throws, the handle is still
			// set and is unreferenced there.
			NSRecord value = fromHandle(hValue, true, cache, NSRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setTemplate(NSRecord record) {
		NResult.check(NSAttributesSetTemplate(getHandle(), toHandle(record)));
	}

	public long getVoiceStart() {
		LongByReference rValue = new LongByReference();
		NResult.check(NSAttributesGetVoiceStart(getHandle(), rValue));
		// The raw native value goes through NTypes.toDuration before it is returned;
		// getVoiceDuration below does the same.
		return NTypes.toDuration(rValue.getValue());
	}

	public void setVoiceStart(long value) {
		NResult.check(NSAttributesSetVoiceStart(getHandle(), value));
	}

	public long getVoiceDuration() {
		LongByReference rValue = new LongByReference();
		NResult.check(NSAttributesGetVoiceDuration(getHandle(), rValue));
		return NTypes.toDuration(rValue.getValue());
	}

	public void setVoiceDuration(long value) {
		NResult.check(NSAttributesSetVoiceDuration(getHandle(), value));
	}

	public boolean isVoiceDetected() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSAttributesIsVoiceDetected(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setIsVoiceDetected(boolean value) {
		NResult.check(NSAttributesSetIsVoiceDetected(getHandle(), value));
	}

	public double getSoundLevel() {
		DoubleByReference rValue = new DoubleByReference();
		NResult.check(NSAttributesGetSoundLevel(getHandle(), rValue));
		return rValue.getValue();
	}
	
	public void setSoundLevel(double value) {
		NResult.check(NSAttributesSetSoundLevel(getHandle(), value));
	}
}
