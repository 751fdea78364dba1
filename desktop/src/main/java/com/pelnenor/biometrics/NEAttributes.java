/*
 * Wraps a native iris attribute object so Java code can read and write its fields, loaded through
 * JNA direct mapping of the native biometrics library. Every scalar getter and setter follows one
 * path: pass the object's handle and a value or a by-reference holder to a static native function,
 * then hand the returned status code to NResult.check. The two nested collections expose the inner
 * and outer boundary point lists by routing each NStructureCollection hook to the matching native
 * function. The static initializer registers the natives and a type-map entry; Java runs it before
 * any static method or constructor of the class, so no native call can come first.
 */
package com.pelnenor.biometrics;

import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.geometry.jna.NRectData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Each instance wraps one native handle, and every scalar getter makes a fresh native call with no
 * Java-side copy of the value. Only the two boundary point collections are Java objects held by
 * the instance.
 */
public final class NEAttributes extends NBiometricAttributes {

	/**
	 * Live view of the inner boundary point list, converting between java.awt.Point and the native
	 * NPointData structure. getAllNative, the single-argument addNative and removeRangeNative
	 * throw UnsupportedOperationException. The supports flags at the end report the out-pointer,
	 * index-returning and change-callback forms as available.
	 */
	public static final class InnerBoundaryPointCollection extends NStructureCollection<Point, NPointData> {

		/**
		 * Maps an owning object back to its inner-point collection. The cast means a target that
		 * is not an NEAttributes fails with ClassCastException.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public Object transform(NObject target) {
				return ((NEAttributes)target).getInnerBoundaryPoints();
			}

		}

		/**
		 * Protected, so outside code cannot build one. The only instance per owner is the field
		 * initialized in NEAttributes. Point is the type callers see, and NPointData is the
		 * structure each element is marshalled through.
		 */
		protected InnerBoundaryPointCollection(NEAttributes owner) {
			super(Point.class, NPointData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NPointData value) {
			// Returns the raw native status unchecked and leaves it to the base class. Any index
			// bounds check happens on the native side.
			return NEAttributesGetInnerBoundaryPoint(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// The native side supplies both the array pointer and the element count through the
			// two references. No caller-sized buffer is needed, unlike the unsupported
			// getAllNative.
			return NEAttributesGetInnerBoundaryPoints(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NPointData value) {
			return NEAttributesSetInnerBoundaryPoint(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NPointData value, IntByReference rIndex) {
			// Appends a point and writes the new element's position into rIndex.
			return NEAttributesAddInnerBoundaryPoint(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, NPointData value) {
			// This three-argument overload maps to the native insert, while setNative is the one
			// that overwrites an existing index. Mixing them up would shift or clobber points.
			return NEAttributesInsertInnerBoundaryPoint(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Clears the native list in one call; no per-element removal is done from Java.
			return NEAttributesClearInnerBoundaryPoints(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity is read from and set on the native list itself, so it can differ from the
			// count returned by sizeNative.
			return NEAttributesGetInnerBoundaryPointCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NEAttributesGetInnerBoundaryPointCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NEAttributesRemoveInnerBoundaryPointAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NEAttributesSetInnerBoundaryPointCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject handle, HNCallback hCallback) {
			// Registers the callback on the native object. Removal through the next method needs
			// the same callback handle to unhook it.
			return NEAttributesAddInnerBoundaryPointsCollectionChanged(handle, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject handle, HNCallback hCallback) {
			return NEAttributesRemoveInnerBoundaryPointsCollectionChanged(handle, hCallback);
		}

		@Override
		protected com.pelnenor.lang.NTypes.TargetTransform getObjectToCollection() {
			// Builds a new transform object on every call. It holds no state, so separate
			// instances behave the same.
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			// true pairs with the two collection-changed hooks above, which both forward to real
			// native functions.
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	/**
	 * Mirrors InnerBoundaryPointCollection exactly, differing only in which native functions it
	 * calls. A change to one class usually needs the same change in the other.
	 */
	public static final class OuterBoundaryPointCollection extends NStructureCollection<Point, NPointData> {

		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public Object transform(NObject target) {
				// The cast means a target that is not an NEAttributes fails with
				// ClassCastException.
				return ((NEAttributes)target).getOuterBoundaryPoints();
			}

		}

		protected OuterBoundaryPointCollection(NEAttributes owner) {
			super(Point.class, NPointData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NPointData value) {
			return NEAttributesGetOuterBoundaryPoint(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NEAttributesGetOuterBoundaryPoints(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NPointData value) {
			return NEAttributesSetOuterBoundaryPoint(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NPointData value, IntByReference rIndex) {
			return NEAttributesAddOuterBoundaryPoint(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, NPointData value) {
			// Maps to the native insert, as in the inner collection. setNative is the call that
			// replaces a point at an index.
			return NEAttributesInsertOuterBoundaryPoint(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NEAttributesClearOuterBoundaryPoints(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NEAttributesGetOuterBoundaryPointCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NEAttributesGetOuterBoundaryPointCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NEAttributesRemoveOuterBoundaryPointAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NEAttributesSetOuterBoundaryPointCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject handle, HNCallback hCallback) {
			// Registration and removal must use the same callback handle for removal to take
			// effect.
			return NEAttributesAddOuterBoundaryPointsCollectionChanged(handle, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject handle, HNCallback hCallback) {
			return NEAttributesRemoveOuterBoundaryPointsCollectionChanged(handle, hCallback);
		}

		@Override
		protected com.pelnenor.lang.NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		// Binds every static native method declared in this class to the same-named function in
		// NBiometrics.NATIVE_LIBRARY. It runs once, when the class is initialized.
		Native.register(NEAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// Registers, in order, how to query the native type, the Java class, a factory that wraps
		// an existing handle, and NIris.class. NIris is the same type that getOwner casts to.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NEAttributesTypeOf(rhValue);
			}
		}, NEAttributes.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Passes claimHandle false, unlike the public constructors, which pass true after
				// creating a fresh native object.
				return new NEAttributes(handle, false);
			}
		}, NIris.class);
	}

	/**
	 * Fetches the native type descriptor and wraps it as an NType. hValue is set to null once
	 * fromHandle succeeds, so the finally block then passes null to unref. If fromHandle throws,
	 * hValue still holds the handle and is released there.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesTypeOf(rhValue));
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
	 * Created during construction and passed this. The public getters below return these same two
	 * objects on every call.
	 */
	private final InnerBoundaryPointCollection innerBoundaryPoints = new InnerBoundaryPointCollection(this);
	private final OuterBoundaryPointCollection outerBoundaryPoints = new OuterBoundaryPointCollection(this);

	/**
	 * Every native function returns an int status code. Results come back only through the
	 * by-reference or structure arguments.
	 */
	private static native int NEAttributesTypeOf(HNObjectByReference rhValue);
	private static native int NEAttributesCreate(int position, HNObjectByReference rhValue);
	private static native int NEAttributesCreateEx(HNObjectByReference rhValue);
	private static native int NEAttributesGetTemplate(HNObject handle, HNObjectByReference rhValue);
	private static native int NEAttributesSetTemplate(HNObject handle, HNObject hRecord);
	private static native int NEAttributesGetPosition(HNObject handle, IntByReference rValue);
	private static native int NEAttributesSetPosition(HNObject handle, int value);
	private static native int NEAttributesGetImageIndex(HNObject handle, IntByReference rValue);
	private static native int NEAttributesSetImageIndex(HNObject handle, int value);
	private static native int NEAttributesGetBoundingRect(HNObject handle, NRectData value);
	private static native int NEAttributesSetBoundingRect(HNObject handle, NRectData value);
	private static native int NEAttributesGetCropRect(HNObject handle, NRectData value);
	private static native int NEAttributesSetCropRect(HNObject handle, NRectData value);
	/**
	 * These quality values cross as Java bytes, which are signed. Any value the native side stores
	 * above 127 reads back negative in Java.
	 */
	private static native int NEAttributesGetUsableIrisArea(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetUsableIrisArea(HNObject handle, byte value);
	private static native int NEAttributesGetIrisScleraContrast(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetIrisScleraContrast(HNObject handle, byte value);
	private static native int NEAttributesGetIrisPupilContrast(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetIrisPupilContrast(HNObject handle, byte value);
	private static native int NEAttributesGetPupilBoundaryCircularity(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetPupilBoundaryCircularity(HNObject handle, byte value);
	private static native int NEAttributesGetGrayScaleUtilisation(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetGrayScaleUtilisation(HNObject handle, byte value);
	private static native int NEAttributesGetIrisRadius(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetIrisRadius(HNObject handle, byte value);
	private static native int NEAttributesGetPupilToIrisRatio(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetPupilToIrisRatio(HNObject handle, byte value);
	private static native int NEAttributesGetIrisPupilConcentricity(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetIrisPupilConcentricity(HNObject handle, byte value);
	private static native int NEAttributesGetMarginAdequacy(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetMarginAdequacy(HNObject handle, byte value);
	private static native int NEAttributesGetSharpness(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetSharpness(HNObject handle, byte value);
	private static native int NEAttributesGetInterlace(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetInterlace(HNObject handle, byte value);
	private static native int NEAttributesGetNoCosmeticLensesConfidence(HNObject handle, ByteByReference rValue);
	private static native int NEAttributesSetNoCosmeticLensesConfidence(HNObject handle, byte value);
	private static native int NEAttributesIsInnerBoundaryAvailable(HNObject handle, BooleanByReference rValue);
	private static native int NEAttributesIsOuterBoundaryAvailable(HNObject handle, BooleanByReference rValue);

	private static native int NEAttributesGetInnerBoundaryPointCount(HNObject handle, IntByReference rValue);
	private static native int NEAttributesGetInnerBoundaryPoint(HNObject handle, int index, NPointData value);
	private static native int NEAttributesGetInnerBoundaryPoints(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NEAttributesGetInnerBoundaryPointCapacity(HNObject handle, IntByReference rValue);
	private static native int NEAttributesSetInnerBoundaryPointCapacity(HNObject handle, int value);
	private static native int NEAttributesSetInnerBoundaryPoint(HNObject handle, int index, NPointData value);
	private static native int NEAttributesAddInnerBoundaryPoint(HNObject handle, NPointData value, IntByReference rIndex);
	private static native int NEAttributesInsertInnerBoundaryPoint(HNObject handle, int index, NPointData value);
	private static native int NEAttributesRemoveInnerBoundaryPointAt(HNObject handle, int index);
	private static native int NEAttributesClearInnerBoundaryPoints(HNObject handle);
	private static native int NEAttributesAddInnerBoundaryPointsCollectionChanged(HNObject handle, HNCallback hCallback);
	private static native int NEAttributesRemoveInnerBoundaryPointsCollectionChanged(HNObject handle, HNCallback hCallback);

	private static native int NEAttributesGetOuterBoundaryPointCount(HNObject handle, IntByReference rValue);
	private static native int NEAttributesGetOuterBoundaryPoint(HNObject handle, int index, NPointData value);
	private static native int NEAttributesGetOuterBoundaryPoints(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NEAttributesGetOuterBoundaryPointCapacity(HNObject handle, IntByReference rValue);
	private static native int NEAttributesSetOuterBoundaryPointCapacity(HNObject handle, int value);
	private static native int NEAttributesSetOuterBoundaryPoint(HNObject handle, int index, NPointData value);
	private static native int NEAttributesAddOuterBoundaryPoint(HNObject handle, NPointData value, IntByReference rIndex);
	private static native int NEAttributesInsertOuterBoundaryPoint(HNObject handle, int index, NPointData value);
	private static native int NEAttributesRemoveOuterBoundaryPointAt(HNObject handle, int index);
	private static native int NEAttributesClearOuterBoundaryPoints(HNObject handle);
	private static native int NEAttributesAddOuterBoundaryPointsCollectionChanged(HNObject handle, HNCallback hCallback);
	private static native int NEAttributesRemoveOuterBoundaryPointsCollectionChanged(HNObject handle, HNCallback hCallback);

	/**
	 * Checks for null before position.getValue() would fail with a less descriptive exception. The
	 * returned handle is taken over by the constructor through claimHandle true.
	 */
	private static HNObject create(NEPosition position) {
		if (position == null) {
			throw new NullPointerException("position");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesCreate(position.getValue(), rhValue));
		return rhValue.getValue();
	}

	/**
	 * Uses the native create variant that takes no position argument.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * The claimHandle flag tells the base class whether this wrapper owns the handle. It is true
	 * from the public constructors and false from the type-map factory.
	 */
	private NEAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NEAttributes(NEPosition position) {
		this(create(position), true);
	}

	public NEAttributes() {
		this(create(), true);
	}

	/**
	 * Narrows the base owner to NIris. A null owner passes the cast and returns null, but any
	 * other owner type throws ClassCastException.
	 */
	@Override
	public NIris getOwner() {
		return (NIris)super.getOwner();
	}

	public NEPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NEAttributesGetPosition(getHandle(), rValue));
		// NEPosition.get turns the native integer code back into a position value.
		return NEPosition.get(rValue.getValue());
	}

	public void setPosition(NEPosition value) {
		// Checked before value.getValue() is reached. The exception message names the parameter.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NEAttributesSetPosition(getHandle(), value.getValue()));
	}

	public int getImageIndex() {
		IntByReference rValue = new IntByReference();
		NResult.check(NEAttributesGetImageIndex(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setImageIndex(int value) {
		NResult.check(NEAttributesSetImageIndex(getHandle(), value));
	}

	/**
	 * Uses a temporary NRectData that the native call fills. The Rectangle is built from it before
	 * the finally block disposes the structure, which happens even when NResult.check throws.
	 */
	public Rectangle getBoundingRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NEAttributesGetBoundingRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Copies the Rectangle into a temporary native structure, passes it, and disposes it whether
	 * or not the call succeeds.
	 */
	public void setBoundingRect(Rectangle value) {
		NRectData v = new NRectData();
		try {
			v.setObject(value);
			NResult.check(NEAttributesSetBoundingRect(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Same fill, convert and dispose sequence as getBoundingRect, applied to the crop rectangle.
	 */
	public Rectangle getCropRect() {
		NRectData value = new NRectData();
		try {
			NResult.check(NEAttributesGetCropRect(getHandle(), value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Same copy, call and dispose sequence as setBoundingRect, applied to the crop rectangle.
	 */
	public void setCropRect(Rectangle value) {
		NRectData v = new NRectData();
		try {
			v.setObject(value);
			NResult.check(NEAttributesSetCropRect(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Delegates with cache set to true.
	 */
	public NERecord getTemplate() {
		return getTemplate(true);
	}

	/**
	 * The cache flag goes straight to fromHandle. hValue is nulled after a successful wrap, so
	 * unref in the finally block receives the handle only when wrapping failed.
	 */
	public NERecord getTemplate(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NERecord value = fromHandle(hValue, true, cache, NERecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setTemplate(NERecord record) {
		// Converts the record to its handle with toHandle and passes it to the native setter.
		NResult.check(NEAttributesSetTemplate(getHandle(), toHandle(record)));
	}

	/**
	 * Like every byte getter below, this reads a single byte from the native object. Its meaning
	 * and range come from the native side, and nothing is checked here.
	 */
	public byte getUsableIrisArea() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetUsableIrisArea(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setUsableIrisArea(byte value) {
		NResult.check(NEAttributesSetUsableIrisArea(getHandle(), value));
	}

	public byte getIrisScleraContrast() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisScleraContrast(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setIrisScleraContrast(byte value) {
		NResult.check(NEAttributesSetIrisScleraContrast(getHandle(), value));
	}

	public byte getIrisPupilContrast() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisPupilContrast(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setIrisPupilContrast(byte value) {
		NResult.check(NEAttributesSetIrisPupilContrast(getHandle(), value));
	}

	public byte getPupilBoundaryCircularity() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetPupilBoundaryCircularity(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPupilBoundaryCircularity(byte value) {
		NResult.check(NEAttributesSetPupilBoundaryCircularity(getHandle(), value));
	}

	public byte getGrayScaleUtilisation() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetGrayScaleUtilisation(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setGrayScaleUtilisation(byte value) {
		NResult.check(NEAttributesSetGrayScaleUtilisation(getHandle(), value));
	}

	public byte getIrisRadius() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisRadius(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setIrisRadius(byte value) {
		NResult.check(NEAttributesSetIrisRadius(getHandle(), value));
	}

	public byte getPupilToIrisRatio() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetPupilToIrisRatio(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setPupilToIrisRatio(byte value) {
		NResult.check(NEAttributesSetPupilToIrisRatio(getHandle(), value));
	}

	public byte getIrisPupilConcentricity() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisPupilConcentricity(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setIrisPupilConcentricity(byte value) {
		NResult.check(NEAttributesSetIrisPupilConcentricity(getHandle(), value));
	}

	public byte getMarginAdequacy() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetMarginAdequacy(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setMarginAdequacy(byte value) {
		NResult.check(NEAttributesSetMarginAdequacy(getHandle(), value));
	}

	public byte getSharpness() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetSharpness(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setSharpness(byte value) {
		NResult.check(NEAttributesSetSharpness(getHandle(), value));
	}

	public byte getInterlace() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetInterlace(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setInterlace(byte value) {
		NResult.check(NEAttributesSetInterlace(getHandle(), value));
	}

	public byte getNoCosmeticLensesConfidence() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetNoCosmeticLensesConfidence(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setNoCosmeticLensesConfidence(byte value) {
		NResult.check(NEAttributesSetNoCosmeticLensesConfidence(getHandle(), value));
	}

	/**
	 * The native answer returns as a BooleanByReference, checked like the other calls. The result
	 * reports whether the inner boundary is present, separately from how many points the
	 * collection holds.
	 */
	public boolean isInnerBoundaryAvailable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NEAttributesIsInnerBoundaryAvailable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isOuterBoundaryAvailable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NEAttributesIsOuterBoundaryAvailable(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Returns the single collection created at construction.
	 */
	public InnerBoundaryPointCollection getInnerBoundaryPoints() {
		return innerBoundaryPoints;
	}

	/**
	 * Returns the single collection created at construction.
	 */
	public OuterBoundaryPointCollection getOuterBoundaryPoints() {
		return outerBoundaryPoints;
	}

}
