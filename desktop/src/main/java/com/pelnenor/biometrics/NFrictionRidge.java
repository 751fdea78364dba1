/*
 * Wraps a native friction-ridge sample and is the parent of finger wrappers such as NFinger, so
 * its protected constructor and its getters serve them too. Every getter asks the native object
 * anew: the position arrives as an integer mapped through NFPosition.get, images arrive as handles
 * wrapped as NImage, and objects are read by index through an inner collection. The factory
 * registered in the static block builds a plain NFrictionRidge from a handle.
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
 * Base of the friction ridge samples: fingers, palms and toes. It holds the image, the binarized
 * image made during extraction, the position and the NFAttributes objects found in the image.
 */
public class NFrictionRidge extends NBiometric {

	/**
	 * Read-only view of the NFAttributes objects of this sample, read from the native object on each
	 * call. Change notifications are supported.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NFAttributes> {

		/**
		 * Works for subclasses too, because the cast is to NFrictionRidge and getObjects is
		 * inherited.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject target) {
				return ((NFrictionRidge) target).getObjects();
			}
		}

		ObjectCollection(NFrictionRidge owner) {
			super(NFAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// The index is passed through unchanged; no Java-side range check happens here.
			return NFrictionRidgeGetObject(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFrictionRidgeGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFAttributes> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Change subscriptions go to the native sample with the same callback handle used later
		 * for removal.
		 */
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFrictionRidgeAddObjectsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NFrictionRidgeRemoveObjectsCollectionChanged(hObject, hCallback);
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
		// Binds the natives through JNA and registers this type with NTypeMap; the trailing
		// NFAttributes and NFPosition classes are passed along with the factory.
		Native.register(NFrictionRidge.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFrictionRidgeTypeOf(rhValue);
			}
		}, NFrictionRidge.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFrictionRidge(handle, false);
			}
		}, NFAttributes.class, NFPosition.class);
	}

	private static native int NFrictionRidgeTypeOf(HNObjectByReference rhValue);
	private static native int NFrictionRidgeGetPosition(HNObject handle, IntByReference rValue);
	private static native int NFrictionRidgeGetImage(HNObject handle, HNObjectByReference rhValue);
	private static native int NFrictionRidgeSetImage(HNObject handle, HNObject hValue);
	private static native int NFrictionRidgeGetBinarizedImage(HNObject handle, HNObjectByReference rhValue);
	private static native int NFrictionRidgeGetObjectCount(HNObject handle, IntByReference rValue);
	private static native int NFrictionRidgeGetObject(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NFrictionRidgeAddObjectsCollectionChanged(HNObject handle, HNCallback hCallback);
	private static native int NFrictionRidgeRemoveObjectsCollectionChanged(HNObject handle, HNCallback hCallback);

	/**
	 * The status code passes NResult.check before the out-handle is read; clearing hValue after
	 * wrapping means the finally block gives unref the raw handle only if fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFrictionRidgeTypeOf(rhValue));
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
	 * Built once per wrapper, after the superclass constructor; NFinger instances get theirs from
	 * here as well.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	protected NFrictionRidge(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The native call yields a plain int that NFPosition.get turns into a constant; what a code
	 * with no matching constant gives depends on that method.
	 */
	public NFPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFrictionRidgeGetPosition(getHandle(), rValue));
		return NFPosition.get(rValue.getValue());
	}

	/**
	 * Same wrap-and-release steps as nativeTypeOf, giving an NImage wrapper of the native image.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFrictionRidgeGetImage(getHandle(), rhValue));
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
	 * Sets the image on the native sample by handle; getImage afterwards reads it back from the
	 * native side.
	 */
	public void setImage(NImage value) {
		NResult.check(NFrictionRidgeSetImage(getHandle(), toHandle(value)));
	}

	/**
	 * The black-and-white ridge image made during extraction; null before it.
	 */
	public NImage getBinarizedImage() {
		// Follows the same steps as getImage, with a different native getter.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFrictionRidgeGetBinarizedImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, true, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public ObjectCollection getObjects() {
		return objects;
	}
}
