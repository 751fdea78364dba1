/*
 * Wraps a native iris-attributes object reached through an HNObject handle, exposing its position,
 * image index, bounding rectangle, template record, byte-valued measurements and two editable
 * lists of inner and outer boundary points. Each accessor follows one pattern: allocate a JNA
 * by-reference holder or structure, call the matching static native function with getHandle(),
 * pass the returned status code to NResult.check, then read the holder. The static initializer
 * binds the natives to the biometrics library and registers a factory so native handles of this
 * type come back wrapped as NEAttributes. The two nested collections route list operations to the
 * per-index native point functions.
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

public final class NEAttributes extends NBiometricAttributes {

	/**
	 * List of inner boundary points, typed as Point on the Java side and NPointData on the native
	 * side; each override forwards to the inner-boundary native function of the same role and
	 * returns its raw status code.
	 */
	public static final class InnerBoundaryPointCollection extends NStructureCollection<Point, NPointData> {

		@Override
		protected int getNative(HNObject handle, int index, NPointData value) {
			return NEAttributesGetInnerBoundaryPoint(handle, index, value);
		}

		/**
		 * No native function backs a copy into a caller-supplied array, so this throws
		 * UnsupportedOperationException; the out-array variant below is the one flagged as
		 * supported.
		 */
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The native side fills rarValues with an array pointer and rValueCount with its element
		 * count.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NEAttributesGetInnerBoundaryPoints(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NPointData value) {
			return NEAttributesSetInnerBoundaryPoint(handle, index, value);
		}

		/**
		 * An add that cannot report the new index is unsupported here; the out-index add below
		 * appends and returns the position through rIndex.
		 */
		@Override
		protected int addNative(HNObject handle, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NPointData value, IntByReference rIndex) {
			return NEAttributesAddInnerBoundaryPoint(handle, value, rIndex);
		}

		/**
		 * This overload inserts at the given index through the native insert function, unlike the
		 * appending add above.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NPointData value) {
			return NEAttributesInsertInnerBoundaryPoint(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NEAttributesClearInnerBoundaryPoints(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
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

		/**
		 * Range removal has no native counterpart; points can only be removed one index at a time
		 * through removeNative.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NEAttributesSetInnerBoundaryPointCapacity(handle, value);
		}

		/**
		 * Registers a native callback for changes to the inner point list;
		 * removeCollectionChangedNative below must receive the same HNCallback to unregister it.
		 */
		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NEAttributesAddInnerBoundaryPointsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NEAttributesRemoveInnerBoundaryPointsCollectionChanged(hObject, hCallback);
		}

		/**
		 * The owner is handed to the base collection; instances are created only by NEAttributes
		 * field initializers, one per attributes object.
		 */
		protected InnerBoundaryPointCollection(final NEAttributes owner) {
			super(Point.class, NPointData.class, owner);
		}

		/**
		 * Maps an owning object to its inner point collection; the cast throws ClassCastException
		 * if the target is not an NEAttributes.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				NEAttributes attributes = (NEAttributes) target;
				return attributes.getInnerBoundaryPoints();
			}

		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		/**
		 * Each of these three flags returns true, matching the overrides above that do call native
		 * functions (collection-changed, out-index add, out-array read).
		 */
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

	/**
	 * Mirror of InnerBoundaryPointCollection over the outer-boundary native functions, with the
	 * same three operations left unsupported.
	 */
	public static final class OuterBoundaryPointCollection extends NStructureCollection<Point, NPointData> {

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
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NEAttributesAddOuterBoundaryPointsCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NEAttributesRemoveOuterBoundaryPointsCollectionChanged(hObject, hCallback);
		}

		protected OuterBoundaryPointCollection(final NEAttributes owner) {
			super(Point.class, NPointData.class, owner);
		}

		/**
		 * Maps an owning object to its outer point collection; the cast throws ClassCastException
		 * for any other target type.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				NEAttributes attributes = (NEAttributes) target;
				return attributes.getOuterBoundaryPoints();
			}

		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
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

	private static native int NEAttributesTypeOf(HNObjectByReference rhValue);

	/**
	 * Asks the native library for the type descriptor of this class and wraps the returned handle
	 * as an NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after a successful wrap hands the handle to the returned object, so
			// the finally block passes null to unref; if fromHandle throws, the original handle
			// reaches unref instead.
			hValue = null;
			return value;
		} finally  {
			unref(hValue);
		}
	}

	private static native int NEAttributesCreate(int position, HNObjectByReference rhValue);

	/**
	 * Creates the native object for the public constructor; the enum is passed to the native side
	 * as its int value from getValue().
	 */
	private static HNObject create(NEPosition position) {
		// Rejects null before any native call, naming the parameter in the exception message.
		if (position == null)
			throw new NullPointerException("position");
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesCreate(position.getValue(), rhValue));
		return rhValue.getValue();
	}

	private static native int NEAttributesGetTemplate(HNObject handle, HNObjectByReference rhValue);

	private static native int NEAttributesSetTemplate(HNObject handle, HNObject template);

	private static native int NEAttributesGetPosition(HNObject handle, IntByReference rValue);

	private static native int NEAttributesGetImageIndex(HNObject handle, IntByReference rValue);

	private static native int NEAttributesSetImageIndex(HNObject handle, int value);

	private static native int NEAttributesGetBoundingRect(HNObject handle, NRectData value);

	private static native int NEAttributesSetBoundingRect(HNObject handle, NRectData value);

	/**
	 * The measurement getters below each write one byte through a ByteByReference; Java reads it
	 * as a signed byte.
	 */
	private static native int NEAttributesGetUsableIrisArea(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetIrisScleraContrast(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetIrisPupilContrast(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetPupilBoundaryCircularity(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetGrayScaleUtilisation(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetIrisRadius(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetPupilToIrisRatio(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetIrisPupilConcentricity(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetMarginAdequacy(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetSharpness(HNObject handle, ByteByReference rValue);

	private static native int NEAttributesGetInterlace(HNObject handle, ByteByReference rValue);

	/**
	 * Availability flags come back through BooleanByReference rather than as the function result,
	 * which is reserved for the status code.
	 */
	private static native int NEAttributesIsInnerBoundaryAvailable(HNObject handle, BooleanByReference rValue);

	private static native int NEAttributesIsOuterBoundaryAvailable(HNObject handle, BooleanByReference rValue);

	private static native int NEAttributesGetInnerBoundaryPointCount(HNObject handle, IntByReference rValue);

	private static native int NEAttributesGetInnerBoundaryPoint(HNObject handle, int index, NPointData value);

	/**
	 * Out-array forms used by the collections' getAllOutNative overrides.
	 */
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

	static {
		// JNA binds every static native method of this class to the library function with the same
		// name.
		Native.register(NEAttributes.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type lookup, this class, a handle factory and NIris.class with the
		// type map.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEAttributesTypeOf(rhValue);
			}
		}, NEAttributes.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps handles produced by the native side with claimHandle false, unlike the
				// public constructor, which claims the handle it creates.
				return new NEAttributes(handle, false);
			}
		}, NIris.class);
	}

	/**
	 * Final fields built once per object with this as owner, so getInnerBoundaryPoints and
	 * getOuterBoundaryPoints always return the same instances.
	 */
	private final InnerBoundaryPointCollection innerBoundaryPoints = new InnerBoundaryPointCollection(this);
	private final OuterBoundaryPointCollection outerBoundaryPoints = new OuterBoundaryPointCollection(this);

	private NEAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a new native object for the given position and claims its handle; a null position
	 * throws NullPointerException before the superclass constructor runs.
	 */
	public NEAttributes(NEPosition position) {
		this(create(position), true);
	}

	@Override
	public NIris getOwner() {
		// Narrows the inherited owner to NIris; a null owner passes the cast as null, any other
		// owner type throws ClassCastException.
		return (NIris) super.getOwner();
	}

	public NEPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NEAttributesGetPosition(getHandle(), rValue));
		// NEPosition.get maps the native int back to the enum constant.
		return NEPosition.get(rValue.getValue());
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
	 * The NRectData buffer is disposed in the finally block, so it is released even when
	 * NResult.check throws.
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
	 * Copies the Rectangle into a temporary native structure, sends it, and disposes the structure
	 * whether or not the call succeeds.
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

	public NERecord getTemplate() {
		// Defaults to caching the wrapped record.
		return getTemplate(true);
	}

	public NERecord getTemplate(boolean cache) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEAttributesGetTemplate(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The cache flag goes to fromHandle as its third argument; ownership of hValue moves
			// to the result the same way as in nativeTypeOf.
			NERecord value = fromHandle(hValue, true, cache, NERecord.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setTemplate(NERecord record) {
		// The record is converted to its native handle with toHandle before the call.
		NResult.check(NEAttributesSetTemplate(getHandle(), toHandle(record)));
	}

	/**
	 * Values above 127 read back negative: a native byte of 200 returns -56, so callers needing 0
	 * to 255 must mask with value & 0xFF.
	 */
	public byte getUsableIrisArea() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetUsableIrisArea(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getIrisScleraContrast() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisScleraContrast(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getIrisPupilContrast() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisPupilContrast(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getPupilBoundaryCircularity() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetPupilBoundaryCircularity(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getGrayScaleUtilisation() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetGrayScaleUtilisation(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getIrisRadius() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisRadius(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getPupilToIrisRatio() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetPupilToIrisRatio(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getIrisPupilConcentricity() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetIrisPupilConcentricity(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getMarginAdequacy() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetMarginAdequacy(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getSharpness() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetSharpness(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reads the interlace measurement through NEAttributesGetInterlace; the result is a signed
	 * byte like the other measurements.
	 */
	public byte getInterlance() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NEAttributesGetInterlace(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reports whether the native object holds an inner boundary; the point collection can be
	 * queried either way.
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

	public InnerBoundaryPointCollection getInnerBoundaryPoints() {
		return innerBoundaryPoints;
	}

	public OuterBoundaryPointCollection getOuterBoundaryPoints() {
		return outerBoundaryPoints;
	}
}
