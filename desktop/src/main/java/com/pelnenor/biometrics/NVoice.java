/*
 * Wraps a native voice biometric that holds a sound buffer, a phrase id and a read-only collection
 * of NSAttributes objects. Each getter and setter is a single native call whose status goes
 * through NResult.check. Returned object handles are wrapped with the same pattern: on success the
 * local is nulled so unref in finally is skipped. The static block must run before any native
 * method is called, because it binds them with Native.register and registers the handle factory
 * with NTypeMap.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NVoice extends NBiometric {

	/**
	 * Read-only view over the voice's native object list, with a count, per-index and bulk reads,
	 * plus change notifications that are forwarded to native callbacks.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NSAttributes> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				// Maps an NVoice target to its own objects collection, so the collection can be
				// reached from its owner.
				return ((NVoice) target).getObjects();
			}
		}

		protected ObjectCollection(NVoice owner) {
			super(NSAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NVoiceGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NVoiceGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSAttributes> values, int valuesLength) {
			// The caller-supplied-array bulk read is not available here. supportsGetAllOut reports
			// true, and the bulk read is supplied through getAllOutNative instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// The native side returns an array pointer and its element count through the two
			// out-parameters.
			return NVoiceGetObjects(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NVoiceAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NVoiceRemoveObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			// Returning true means addCollectionChangedNative and removeCollectionChangedNative
			// above are the ones used to hook native change callbacks.
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		Native.register(NVoice.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVoiceTypeOf(rhValue);
			}
		}, NVoice.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NVoice(handle, false);
			}
		}, NSoundBuffer.class, NSAttributes.class, NSRecord.class);
	}

	private static native int NVoiceTypeOf(HNObjectByReference rhValue);

	private static native int NVoiceCreate(HNObjectByReference rhValue);

	private static native int NVoiceFromSoundBufferAndTemplate(HNObject hSoundBuffer, HNObject hTemplate, HNObjectByReference rhValue);

	private static native int NVoiceGetSoundBuffer(HNObject handle, HNObjectByReference rhValue);

	private static native int NVoiceSetSoundBuffer(HNObject handle, HNObject hValue);

	private static native int NVoiceGetPhraseId(HNObject handle, IntByReference rValue);

	private static native int NVoiceSetPhraseId(HNObject handle, int value);

	private static native int NVoiceGetObjectCount(HNObject handle, IntByReference rValue);

	private static native int NVoiceGetObject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NVoiceGetObjects(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NVoiceAddObjectsCollectionChanged(HNObject handle, HNCallback hCallback);

	private static native int NVoiceRemoveObjectsCollectionChanged(HNObject handle, HNCallback hCallback);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceTypeOf(rhValue));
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
	 * Builds a voice from a sound buffer and a template record in one native call. The new handle
	 * is wrapped with the two-argument fromHandle. If wrapping throws, the finally block releases
	 * the handle.
	 */
	public static NVoice fromSoundBufferAndTemplate(NSoundBuffer soundBuffer, NSRecord template) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Both arguments are turned into handles with NObject.toHandle before the native call.
		NResult.check(NVoiceFromSoundBufferAndTemplate(NObject.toHandle(soundBuffer), NObject.toHandle(template), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NVoice value = fromHandle(hValue, NVoice.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Created once per instance during field initialisation, after the superclass constructor has
	 * set the handle. getObjects always returns this same instance.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	private NVoice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NVoice() {
		this(create(), true);
	}

	public NSoundBuffer getSoundBuffer() {
		return getSoundBuffer(true);
	}

	/**
	 * The cache flag is passed straight to fromHandle. The no-argument overload uses true.
	 */
	public NSoundBuffer getSoundBuffer(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVoiceGetSoundBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, true, cache, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setSoundBuffer(NSoundBuffer value) {
		// A null buffer is sent to the native side as HNObject.NULL, not as a handle.
		NResult.check(NVoiceSetSoundBuffer(getHandle(), value == null ? HNObject.NULL : value.getHandle()));
	}

	public int getPhraseID() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVoiceGetPhraseId(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPhraseID(int value) {
		NResult.check(NVoiceSetPhraseId(getHandle(), value));
	}

	public ObjectCollection getObjects() {
		return objects;
	}

}
