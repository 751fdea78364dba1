/*
 * Wraps one native finger-view segment as a Java NObject with a finger position, a quality byte,
 * an orientation byte and an editable list of coordinate points. Every getter and setter passes
 * the object's handle to a bound native function and hands the returned status to NResult.check
 * before it reads any out value. The nested CoordinateCollection uses java.awt.Point as its
 * element type and NPointData as the native layout, and routes list operations to the segment's
 * coordinate functions. The static block binds the native methods and registers how native handles
 * of this type become Java objects.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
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

public final class FIRFingerViewSegment extends NObject {

	static {
		// JNA direct mapping binds each native declaration in this class to the biometrics
		// library. Without this call those methods could not be linked.
		Native.register(FIRFingerViewSegment.class, NBiometrics.NATIVE_LIBRARY);
		// The factory registered here wraps an existing handle with claimHandle false. The public
		// constructor instead passes true for a handle it has just created.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FirFingerViewSegmentTypeOf(rhValue);
			}
		}, FIRFingerViewSegment.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FIRFingerViewSegment(handle, false);
			}
		}, BDIFTypes.class);
	}

	/**
	 * Supplies NStructureCollection with the native coordinate functions for each list operation.
	 * Some of those operations have no native counterpart here and throw
	 * UnsupportedOperationException.
	 */
	public static final class CoordinateCollection extends NStructureCollection<Point, NPointData> {

		protected CoordinateCollection(FIRFingerViewSegment owner) {
			super(Point.class, NPointData.class, owner);
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Appending goes through addWithOutIndexNative, where the native side reports the new
		 * point's index through rIndex. The plain addNative overload without an index throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, NPointData value) {
			return FirFingerViewSegmentGetCoordinate(handle, index, value);
		}

		/**
		 * This class binds no native function that fills a caller-sized array. Whole-list reads
		 * use getAllOutNative, where the native side supplies both the array and its count.
		 */
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FirFingerViewSegmentGetCoordinates(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NPointData value) {
			return FirFingerViewSegmentSetCoordinate(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NPointData value, IntByReference rIndex) {
			return FirFingerViewSegmentAddCoordinate(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, NPointData value) {
			return FirFingerViewSegmentInsertCoordinate(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewSegmentClearCoordinates(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewSegmentGetCoordinateCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewSegmentGetCoordinateCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewSegmentRemoveCoordinateAt(handle, index);
		}

		/**
		 * No native range-removal function is bound in this class. Removal works one index at a
		 * time through removeNative.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FirFingerViewSegmentSetCoordinateCapacity(handle, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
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
	}

	/**
	 * Each of these returns an int status code and delivers any result through its by-reference
	 * arguments.
	 */
	private static native int FirFingerViewSegmentTypeOf(HNObjectByReference rhValue);
	private static native int FirFingerViewSegmentCreate(HNObjectByReference rhValue);

	private static native int FirFingerViewSegmentGetFingerPosition(HNObject segment, IntByReference rValue);
	private static native int FirFingerViewSegmentSetFingerPosition(HNObject segment, int value);
	private static native int FirFingerViewSegmentGetFingerQuality(HNObject segment, ByteByReference rValue);
	private static native int FirFingerViewSegmentSetFingerQuality(HNObject segment, byte value);
	private static native int FirFingerViewSegmentGetFingerOrientation(HNObject segment, ByteByReference rValue);
	private static native int FirFingerViewSegmentSetFingerOrientation(HNObject segment, byte value);
	private static native int FirFingerViewSegmentGetCoordinateCount(HNObject segment, IntByReference rValue);
	private static native int FirFingerViewSegmentGetCoordinateCapacity(HNObject segment, IntByReference rValue);
	private static native int FirFingerViewSegmentSetCoordinateCapacity(HNObject segment, int value);
	private static native int FirFingerViewSegmentGetCoordinates(HNObject segment, PointerByReference rarValues, IntByReference rValueCount);
	private static native int FirFingerViewSegmentGetCoordinate(HNObject segment, int index, NPointData value);
	private static native int FirFingerViewSegmentSetCoordinate(HNObject segment, int index, NPointData value);
	private static native int FirFingerViewSegmentAddCoordinate(HNObject segment, NPointData coordinate, IntByReference rIndex);
	private static native int FirFingerViewSegmentInsertCoordinate(HNObject segment, int index, NPointData coordinate);
	private static native int FirFingerViewSegmentRemoveCoordinateAt(HNObject segment, int index);
	private static native int FirFingerViewSegmentClearCoordinates(HNObject segment);

	/**
	 * The status goes to NResult.check before the new handle is read from rhValue.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewSegmentCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewSegmentTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue after a successful wrap means the finally block's unref gets the
			// handle only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Java runs this field initializer after super(handle, claimHandle) returns, so the
	 * collection's owner already has its NObject part constructed.
	 */
	private CoordinateCollection coordinates = new CoordinateCollection(this);

	private FIRFingerViewSegment(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public FIRFingerViewSegment() {
		this(create(), true);
	}

	/**
	 * A null owner returns null. An owner of any other type throws ClassCastException.
	 */
	@Override
	public final FIRFingerView getOwner() {
		return (FIRFingerView)super.getOwner();
	}

	public BDIFFPPosition getFingerPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewSegmentGetFingerPosition(getHandle(), rValue));
		return BDIFFPPosition.get(rValue.getValue());
	}

	/**
	 * A null value throws NullPointerException at value.getValue(), before the native setter runs.
	 */
	public void setFingerPosition(BDIFFPPosition value) {
		NResult.check(FirFingerViewSegmentSetFingerPosition(getHandle(), value.getValue()));
	}

	/**
	 * Java bytes are signed, so a native value above 127 reads as negative: 200 comes back as -56.
	 * Mask with 0xFF to get the unsigned number.
	 */
	public byte getFingerQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewSegmentGetFingerQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setFingerQuality(byte value) {
		NResult.check(FirFingerViewSegmentSetFingerQuality(getHandle(), value));
	}

	/**
	 * This reads the same signed byte as the quality does, so a stored 255 comes back as -1.
	 */
	public byte getFingerOrientation() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewSegmentGetFingerOrientation(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setFingerOrientation(byte value) {
		NResult.check(FirFingerViewSegmentSetFingerOrientation(getHandle(), value));
	}

	/**
	 * Returns the single collection created with this object, not a new one per call.
	 */
	public CoordinateCollection getCoordinates() {
		return coordinates;
	}
}
