/*
 * Java side of a native iris sample. New irises come from the public constructor, which creates
 * the native object and owns its handle. Handles returned by native calls are wrapped through the
 * factory registered in the static block. The image getter and setter pass straight through to the
 * native object, and the objects collection reads iris attributes one index at a time and forwards
 * change subscriptions to the native side.
 */
package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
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
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * An iris sample: its image and the NEAttributes objects of the irises found in it.
 */
public final class NIris extends NBiometric {

	/**
	 * Read-only view of the NEAttributes objects of this sample, read from the native object on each
	 * call. Change notifications are supported.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NEAttributes> {

		/**
		 * Maps an owning NIris to its collection; a target of another type fails the cast.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				return ((NIris) target).getObjects();
			}
		}

		ObjectCollection(NIris owner) {
			super(NEAttributes.class, owner);
		}

		/**
		 * Index and handle go to the native call unchanged; the count comes from
		 * NIrisGetObjectCount.
		 */
		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NIrisGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NIrisGetObjectCount(handle, rValue);
		}

		/**
		 * No bulk read here; items are reachable through getNative one index at a time.
		 */
		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEAttributes> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NIrisAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NIrisRemoveObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}
	}

	static {
		Native.register(NIris.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NIrisTypeOf(rhValue);
			}
		}, NIris.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NIris(handle, false);
			}
		}, NEAttributes.class);
	}

	private static native int NIrisTypeOf(HNObjectByReference rhValue);
	private static native int NIrisGetImage(HNObject handle, HNObjectByReference rhValue);
	private static native int NIrisSetImage(HNObject handle, HNObject hValue);
	private static native int NIrisCreate(HNObjectByReference rhValue);

	/**
	 * Evaluated as the argument of this(...), so the native iris is created and its status checked
	 * before the NObject constructor runs.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisCreate(rhValue));
		return rhValue.getValue();
	}
	private static native int NIrisGetObjectCount(HNObject handle, IntByReference rValue);
	private static native int NIrisGetObject(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NIrisAddObjectsCollectionChanged(HNObject handle, HNCallback hCallback);
	private static native int NIrisRemoveObjectsCollectionChanged(HNObject handle, HNCallback hCallback);

	/**
	 * The status goes through NResult.check first; after wrapping, hValue is set to null so unref
	 * in finally receives the raw handle only when fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisTypeOf(rhValue));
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
	 * A single collection per wrapper, created after the superclass constructor, so getObjects
	 * always returns the same instance.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	private NIris(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NIris() {
		// true for claimHandle marks that this wrapper created the handle, unlike the factory's
		// false.
		this(create(), true);
	}

	/**
	 * Same wrap-and-release steps as nativeTypeOf, yielding an NImage.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setImage(NImage value) {
		NResult.check(NIrisSetImage(getHandle(), toHandle(value)));
	}

	public ObjectCollection getObjects() {
		return objects;
	}
}
