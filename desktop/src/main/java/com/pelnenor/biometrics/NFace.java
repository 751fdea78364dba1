/*
 * Java view of a native face sample: a public constructor creates a new native face, while the
 * type-map factory wraps handles coming back from native calls. The image is read and written
 * through the native object on each call. The objects property reads detected-face attributes by
 * index and forwards change subscriptions to native callback registration. JNA binding in the
 * static block has to happen before any of these calls.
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
 * A face sample: its image and the NLAttributes objects of the faces found in it.
 */
public final class NFace extends NBiometric {

	/**
	 * Read-only view of the NLAttributes objects of this sample, read from the native object on each
	 * call. Change notifications are supported.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NLAttributes> {

		/**
		 * Lets NTypes find this collection from its owning face; the cast means the target passed
		 * in must be an NFace.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				return ((NFace) target).getObjects();
			}
		}

		ObjectCollection(NFace owner) {
			super(NLAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NFaceGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFaceGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NLAttributes> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Forwards a change subscription to the native face; removeCollectionChangedNative undoes
		 * it with the same callback handle.
		 */
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFaceAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFaceRemoveObjectsCollectionChanged(hObject, hCallback);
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
		Native.register(NFace.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFaceTypeOf(rhValue);
			}
		}, NFace.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFace(handle, false);
			}
		}, NLAttributes.class);
	}

	private static native int NFaceTypeOf(HNObjectByReference rhValue);
	private static native int NFaceGetImage(HNObject handle, HNObjectByReference rhValue);
	private static native int NFaceSetImage(HNObject handle, HNObject hValue);
	private static native int NFaceCreate(HNObjectByReference rhValue);

	/**
	 * Runs as the argument of the public constructor's this(...) call, so the native face exists
	 * before the NObject superclass sees it; the result code goes through NResult.check before the
	 * out-handle is read.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceCreate(rhValue));
		return rhValue.getValue();
	}
	private static native int NFaceGetObjectCount(HNObject handle, IntByReference rValue);
	private static native int NFaceGetObject(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NFaceAddObjectsCollectionChanged(HNObject handle, HNCallback hCallback);
	private static native int NFaceRemoveObjectsCollectionChanged(HNObject handle, HNCallback hCallback);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceTypeOf(rhValue));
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
	 * One collection per face, made after the superclass constructor, so getObjects returns the
	 * same object on every call while getNative and sizeNative read its contents from the native
	 * face.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	private NFace(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFace() {
		// Passes true as claimHandle because this wrapper made the native face itself, unlike the
		// factory's false.
		this(create(), true);
	}

	/**
	 * hValue is cleared once wrapped, so the finally block releases the raw handle only when
	 * fromHandle threw, and the caller gets the NImage wrapper.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Hands the image's handle to the native face; a later getImage reads it back from the native
	 * side, not from a Java field.
	 */
	public void setImage(NImage value) {
		NResult.check(NFaceSetImage(getHandle(), toHandle(value)));
	}

	public ObjectCollection getObjects() {
		return objects;
	}
}
