/*
 * Wraps a native attribute object owned by an NFrictionRidge and exposes its properties as getters
 * and setters. Each one makes a single native call on the object's handle and passes the status
 * through NResult.check. The static block binds the natives and registers the class with NTypeMap,
 * so handles of this type are wrapped as NFAttributes. Enum values cross the boundary as int codes
 * through getValue and each enum's get lookup, while NFIQ and liveness bytes are range-checked on
 * the way in and widened as unsigned on the way out. PossiblePositionCollection edits the
 * possible-position list through the same handle.
 */
package com.pelnenor.biometrics;

import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NEnumCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Rectangle;

public final class NFAttributes extends NBiometricAttributes {

	static {
		// Binds the private native methods to the biometrics library before any of them can run.
		Native.register(NFAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// The registered factory wraps existing handles with claimHandle false, and NFrictionRidge
		// is passed along with the class.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFAttributesTypeOf(rhValue);
			}
		}, NFAttributes.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFAttributes(handle, false);
			}
		}, NFrictionRidge.class);
	}

	/**
	 * Uses the same hand-off as NETemplate: hValue is cleared after fromHandle succeeds, so unref
	 * in finally releases the handle only when wrapping throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NFAttributesTypeOf(HNObjectByReference rhValue);
	/**
	 * There are two creation paths: one with explicit impression type and position codes, and one
	 * with no arguments whose starting values come from the library.
	 */
	private static native int NFAttributesCreate(int impressionType, int position, HNObjectByReference rhValue);
	private static native int NFAttributesCreateEx(HNObjectByReference rhValue);

	private static native int NFAttributesGetTemplate(HNObject handle, HNObjectByReference rhValue);
	private static native int NFAttributesSetTemplate(HNObject handle, HNObject hTemplate);

	/**
	 * Scalar property accessors. The trailing comments name the Java methods that call them.
	 */
	private static native int NFAttributesGetImpressionType(HNObject handle, IntByReference rValue); // getImpressionType
	private static native int NFAttributesSetImpressionType(HNObject handle, int value); // setImpressionType
	private static native int NFAttributesGetPosition(HNObject handle, IntByReference rValue); // getPosition
	private static native int NFAttributesSetPosition(HNObject handle, int value); // setPosition
	private static native int NFAttributesGetImageIndex(HNObject handle, IntByReference rValue); // getImageIndex
	private static native int NFAttributesSetImageIndex(HNObject handle, int value); // setImageIndex
	private static native int NFAttributesGetBoundingRect(HNObject handle, NRectData rValue); // getBoundingRect
	private static native int NFAttributesSetBoundingRect(HNObject handle, NRectData value); // setBoundingRect
	private static native int NFAttributesGetRotation(HNObject handle, FloatByReference rValue); // getRotation
	private static native int NFAttributesSetRotation(HNObject handle, float value); // setRotation
	private static native int NFAttributesGetPatternClass(HNObject handle, IntByReference rValue); // getPatternClass
	private static native int NFAttributesSetPatternClass(HNObject handle, int value); // setPatternClass
	private static native int NFAttributesGetPatternClassConfidence(HNObject handle, ByteByReference rValue); // getPatternClassConfidence
	private static native int NFAttributesSetPatternClassConfidence(HNObject handle, byte value); // setPatternClassConfidence
	private static native int NFAttributesGetNfiqQuality(HNObject handle, IntByReference rValue); // getNfiqQuality
	private static native int NFAttributesSetNfiqQuality(HNObject handle, int value); // setNfiqQuality
	/**
	 * NFIQ scores are kept per version. The version is passed as the short from NVersion.getValue,
	 * and the score travels as a single byte.
	 */
	private static native int NFAttributesGetNfiq(HNObject handle, short version, ByteByReference rValue); // getNfiq
	private static native int NFAttributesSetNfiq(HNObject handle, short version, byte value); // setNfiq
	private static native int NFAttributesGetLivenessConfidence(HNObject handle, ByteByReference rValue); // getLivenessConfidence
	private static native int NFAttributesSetLivenessConfidence(HNObject handle, byte value); // setLivenessConfidence

	/**
	 * Possible-position list functions that carry NFPosition codes as ints, used by
	 * PossiblePositionCollection.
	 */
	private static native int NFAttributesGetPossiblePositionCount(HNObject handle, IntByReference rValue);
	private static native int NFAttributesGetPossiblePosition(HNObject handle, int index, IntByReference rValue);
	private static native int NFAttributesGetPossiblePositions(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NFAttributesSetPossiblePosition(HNObject handle, int index, int value);
	private static native int NFAttributesAddPossiblePosition(HNObject handle, int value, IntByReference rIndex);
	private static native int NFAttributesInsertPossiblePosition(HNObject handle, int index, int value);
	private static native int NFAttributesRemovePossiblePositionAt(HNObject handle, int index);
	private static native int NFAttributesClearPossiblePositions(HNObject handle);

	/**
	 * Adapts the native possible-position list to NEnumCollection and stores NFPosition constants
	 * as their int codes. Index reads, bulk read-out, set, append, insert, remove at index, clear
	 * and size go to natives. Capacity, range removal, removal by value, change callbacks, the
	 * two-argument addNative, getAllNative and getObjectToCollection throw
	 * UnsupportedOperationException.
	 */
	public static final class PossiblePositionCollection extends NEnumCollection<NFPosition> {

		protected PossiblePositionCollection(NFAttributes owner) {
			super(NFPosition.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			return NFAttributesGetPossiblePosition(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NFPosition> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns a pointer to the positions through rarValues and their count through
		 * rValueCount, so the base class can read the whole list in one native call.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NFAttributesGetPossiblePositions(handle, rarValues, rValueCount);
		}

		@Override
		protected boolean supportsGetAll() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			return NFAttributesSetPossiblePosition(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends and reports the new index, while the three-argument addNative inserts at a given
		 * index.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			return NFAttributesAddPossiblePosition(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, int value) {
			return NFAttributesInsertPossiblePosition(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NFAttributesClearPossiblePositions(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFAttributesGetPossiblePositionCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NFAttributesRemovePossiblePositionAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Rejects null enums with a named NullPointerException before the native call, because their
	 * int codes are needed as arguments.
	 */
	private static HNObject create(NFImpressionType impressionType, NFPosition position) {
		if (impressionType == null) {
			throw new NullPointerException("impressionType");
		}
		if (position == null) {
			throw new NullPointerException("position");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFAttributesCreate(impressionType.getValue(), position.getValue(), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFAttributesCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * One collection per wrapper, created in the field initializer after the super constructor so
	 * it can refer to this.
	 */
	private final PossiblePositionCollection possiblePositions = new PossiblePositionCollection(this);

	/**
	 * claimHandle is false when called from the registered factory and true from the public
	 * constructors, which create the native object first.
	 */
	private NFAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFAttributes() {
		this(create(), true);
	}

	public NFAttributes(NFImpressionType impressionType, NFPosition position) {
		this(create(impressionType, position), true);
	}

	/**
	 * The cast assumes the owner is an NFrictionRidge, so any other owner type raises
	 * ClassCastException, while a null from super passes through as null.
	 */
	@Override
	public NFrictionRidge getOwner() {
		return (NFrictionRidge)super.getOwner();
	}

	/**
	 * Maps the stored int back to an enum constant through NFImpressionType.get.
	 */
	public NFImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetImpressionType(getHandle(), rValue));
		return NFImpressionType.get(rValue.getValue());
	}

	public void setImpressionType(NFImpressionType value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetImpressionType(getHandle(), value.getValue()));
	}

	public NFPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetPosition(getHandle(), rValue));
		return NFPosition.get(rValue.getValue());
	}

	public void setPosition(NFPosition value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetPosition(getHandle(), value.getValue()));
	}

	public int getImageIndex() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetImageIndex(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setImageIndex(int value) {
		NResult.check(NFAttributesSetImageIndex(getHandle(), value));
	}

	/**
	 * Reads into a native NRectData, converts it to a Rectangle, and disposes the struct in
	 * finally even if the native call fails.
	 */
	public Rectangle getBoundingRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NFAttributesGetBoundingRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Copies the Rectangle into a temporary NRectData, sends it, and disposes the struct in
	 * finally whatever the outcome.
	 */
	public void setBoundingRect(Rectangle value) {
		NRectData v = new NRectData();
		try {
			v.setObject(value);
			NResult.check(NFAttributesSetBoundingRect(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	public float getRotation() {
		FloatByReference rValue = new FloatByReference();
		NResult.check(NFAttributesGetRotation(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The rotation goes to the library as a float, with no range check on the Java side.
	 */
	public void setRotation(float value) {
		NResult.check(NFAttributesSetRotation(getHandle(), value));
	}

	public NFPatternClass getPatternClass() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetPatternClass(getHandle(), rValue));
		return NFPatternClass.get(rValue.getValue());
	}

	public void setPatternClass(NFPatternClass value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetPatternClass(getHandle(), value.getValue()));
	}

	/**
	 * Returns the raw signed byte, unlike getNFIQ and getLivenessConfidence, so a stored value
	 * above 127 comes back negative: 200 reads as -56.
	 */
	public byte getPatternClassConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NFAttributesGetPatternClassConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPatternClassConfidence(byte value) {
		NResult.check(NFAttributesSetPatternClassConfidence(getHandle(), value));
	}

	/**
	 * This quality class is stored as an int code, separate from the per-version NFIQ score read
	 * by getNFIQ.
	 */
	public NFIQQuality getNFIQQuality() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFAttributesGetNfiqQuality(getHandle(), rValue));
		return NFIQQuality.get(rValue.getValue());
	}

	public void setNFIQQuality(NFIQQuality value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NFAttributesSetNfiqQuality(getHandle(), value.getValue()));
	}

	/**
	 * Widens the stored byte as unsigned with & 0xFF, so byte -1 reads as 255 and -2 as 254. A
	 * null version throws NullPointerException at getValue.
	 */
	public short getNFIQ(NVersion version) {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NFAttributesGetNfiq(getHandle(), version.getValue(), rValue));
		return (short)(rValue.getValue() & 0xFF);
	}

	public void setNFIQ(NVersion version, short value) {
		// Values 0 to 100, 254 and 255 pass, and anything else throws before the native call. The
		// byte cast keeps the low 8 bits, so 254 is sent as -2 and getNFIQ reads it back as 254.
		if (value >= 0 && value <= 100 || value == 254 || value == 255) {
			NResult.check(NFAttributesSetNfiq(getHandle(), version.getValue(), (byte)value));
		} else {
			throw new IllegalArgumentException("quality must be in range [0..100, 254, 255].");
		}
	}

	/**
	 * Uses the same unsigned widening as getNFIQ, so a stored byte of -2 returns 254.
	 */
	public short getLivenessConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NFAttributesGetLivenessConfidence(getHandle(), rValue));
		return (short)(rValue.getValue() & 0xFF);
	}

	/**
	 * Accepts 0 to 100, 254 and 255. Any other value, such as 101 or -1, throws
	 * IllegalArgumentException before the native call, and accepted values are narrowed to a byte,
	 * so 255 is sent as -1.
	 */
	public void setLivenessConfidence(short value) {
		if (value >= 0 && value <= 100 || value == 254 || value == 255) {
			NResult.check(NFAttributesSetLivenessConfidence(getHandle(), (byte)value));
		} else {
			throw new IllegalArgumentException("confidence must be in range [0..100, 254, 255].");
		}
	}

	/**
	 * Delegates with cache set to true.
	 */
	public NFRecord getTemplate() {
		return getTemplate(true);
	}

	/**
	 * Fetches the template handle and forwards cache as fromHandle's cache argument. hValue is
	 * cleared after wrapping, so the finally block releases the handle only when fromHandle
	 * throws.
	 */
	public NFRecord getTemplate(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFRecord value = fromHandle(hValue, true, cache, NFRecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Passes the record's handle from toHandle to the native setter.
	 */
	public void setTemplate(NFRecord record) {
		NResult.check(NFAttributesSetTemplate(getHandle(), toHandle(record)));
	}

	/**
	 * Returns the same collection instance on every call, and its changes go straight to the
	 * native list.
	 */
	public final PossiblePositionCollection getPossiblePositions() {
		return possiblePositions;
	}
}
