/*
 * Wraps a native fingerprint or palmprint record and exposes its image size, resolution, position
 * and feature lists. The scalar getters each read one value through an IntByReference and check
 * the native result. Each feature list holds the owning record and supplies the native count, get
 * and set functions to NStructureCollection, while the neighbour list is a plain AbstractList that
 * queries the record on every call.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NFCoreData;
import com.pelnenor.biometrics.jna.NFDeltaData;
import com.pelnenor.biometrics.jna.NFDoubleCoreData;
import com.pelnenor.biometrics.jna.NFMinutiaData;
import com.pelnenor.biometrics.jna.NFMinutiaNeighborData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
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
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.AbstractList;

/**
 * A fingerprint or palmprint template record: the size and resolution of the image it was made
 * from, and its minutiae, cores, deltas and double cores. The feature lists show the native record
 * and write changed items back to it.
 */
public final class NFRecord extends NObject implements Cloneable {

	static {
		Native.register(NFRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the record type and a factory that wraps handles with claimHandle false; the
		// feature types listed last are passed along with it.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFRecordTypeOf(rhValue);
			}
		}, NFRecord.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFRecord(handle, false);
			}
		}, NFMinutia.class, NFMinutiaNeighbor.class, NFCore.class, NFDelta.class, NFDoubleCore.class);
	}

	/**
	 * The native functions below take the record handle first; an index selects a feature within
	 * its list, and the neighbour functions take the minutia index as well.
	 */
	private static native int NFRecordTypeOf(HNObjectByReference rhValue);
	private static native int NFRecordGetWidth(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetPosition(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetHeight(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetHorzResolution(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetVertResolution(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetCoreCount(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetCore(HNObject handle, int index, NFCoreData value);
	private static native int NFRecordSetCore(HNObject handle, int index, NFCoreData value);
	private static native int NFRecordGetDeltaCount(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetDelta(HNObject handle, int index, NFDeltaData value);
	private static native int NFRecordSetDelta(HNObject handle, int index, NFDeltaData value);
	private static native int NFRecordGetDoubleCoreCount(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetDoubleCore(HNObject handle, int index, NFDoubleCoreData value);
	private static native int NFRecordSetDoubleCore(HNObject handle, int index, NFDoubleCoreData value);
	private static native int NFRecordGetMinutiaCount(HNObject handle, IntByReference rValue);
	private static native int NFRecordGetMinutia(HNObject handle, int index, NFMinutiaData value);
	private static native int NFRecordSetMinutia(HNObject handle, int index, NFMinutiaData value);
	private static native int NFRecordGetMinutiaNeighborCount(HNObject handle, int minutiaIndex, IntByReference rValue);
	private static native int NFRecordGetMinutiaNeighbor(HNObject handle, int minutiaIndex, int index, NFMinutiaNeighborData value);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFRecordTypeOf(rhValue));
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
	 * A feature list of the record, read and written one item at a time through the native
	 * record. Adding, removing, capacity and change notifications are not available.
	 */
	private abstract static class FeatureCollection<E, S extends NStructure<E>> extends NStructureCollection<E, S> {

		/**
		 * cls and dataCls give the element class and its native structure class; owner is the
		 * record these lists belong to.
		 */
		FeatureCollection(Class<E> cls, Class<S> dataCls, NFRecord owner) {
			super(cls, dataCls, owner);
		}

		/**
		 * Bulk reads through getAllNative and getAllOutNative are refused the same way as the
		 * edits below, so reading goes one item at a time through getNative.
		 */
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<E, S> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, S value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, S value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, S value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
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
	 * Core list: size, get and set go to the record's core count, get and set functions.
	 */
	public static final class CoreCollection extends FeatureCollection<NFCore, NFCoreData> {

		CoreCollection(NFRecord owner) {
			super(NFCore.class, NFCoreData.class, owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetCoreCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, NFCoreData value) {
			// index is passed to the library as given; no range check happens in this class.
			return NFRecordGetCore(handle, index, value);
		}

		@Override
		protected int setNative(HNObject handle, int index, NFCoreData value) {
			return NFRecordSetCore(handle, index, value);
		}
	}

	/**
	 * Delta list, the same pattern on the record's delta functions, with NFDeltaData carrying the
	 * position and three angles.
	 */
	public static final class DeltaCollection extends FeatureCollection<NFDelta, NFDeltaData> {

		DeltaCollection(NFRecord owner) {
			super(NFDelta.class, NFDeltaData.class, owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetDeltaCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, NFDeltaData value) {
			return NFRecordGetDelta(handle, index, value);
		}

		@Override
		protected int setNative(HNObject handle, int index, NFDeltaData value) {
			return NFRecordSetDelta(handle, index, value);
		}
	}

	/**
	 * Double core list, the same pattern on the record's double core functions.
	 */
	public static final class DoubleCoreCollection extends FeatureCollection<NFDoubleCore, NFDoubleCoreData> {

		DoubleCoreCollection(NFRecord owner) {
			super(NFDoubleCore.class, NFDoubleCoreData.class, owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetDoubleCoreCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, NFDoubleCoreData value) {
			return NFRecordGetDoubleCore(handle, index, value);
		}

		@Override
		protected int setNative(HNObject handle, int index, NFDoubleCoreData value) {
			return NFRecordSetDoubleCore(handle, index, value);
		}
	}

	/**
	 * Minutia list; its size comes from NFRecordGetMinutiaCount, the same call
	 * MinutiaNeighborCollection.size makes, so both lists report the same length for the same
	 * record state.
	 */
	public static final class MinutiaCollection extends FeatureCollection<NFMinutia, NFMinutiaData> {

		MinutiaCollection(NFRecord owner) {
			super(NFMinutia.class, NFMinutiaData.class, owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFRecordGetMinutiaCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, NFMinutiaData value) {
			return NFRecordGetMinutia(handle, index, value);
		}

		@Override
		protected int setNative(HNObject handle, int index, NFMinutiaData value) {
			return NFRecordSetMinutia(handle, index, value);
		}
	}

	/**
	 * For each minutia, in minutia order, the array of its neighbours with the ridge counts to
	 * them. Read-only.
	 */
	public static final class MinutiaNeighborCollection extends AbstractList<NFMinutiaNeighbor[]> {

		/**
		 * The record whose handle each call uses; the list stores nothing else.
		 */
		private final NFRecord owner;

		MinutiaNeighborCollection(NFRecord owner) {
			this.owner = owner;
		}

		@Override
		public int size() {
			// Asks the library each time instead of storing a count.
			IntByReference rValue = new IntByReference();
			NResult.check(NFRecordGetMinutiaCount(owner.getHandle(), rValue));
			return rValue.getValue();
		}

		@Override
		public NFMinutiaNeighbor[] get(int index) {
			HNObject handle = owner.getHandle();
			IntByReference rCount = new IntByReference();
			// The neighbour count of minutia index sets the array length; a count of 0 gives an
			// empty array and the loop does not run.
			NResult.check(NFRecordGetMinutiaNeighborCount(handle, index, rCount));
			NFMinutiaNeighbor[] value = new NFMinutiaNeighbor[rCount.getValue()];
			// One data structure is reused for every neighbour: each native call fills it and
			// getObject turns it into the array element. For minutia 3 with two neighbours, the
			// calls are (3, 0) and (3, 1).
			NFMinutiaNeighborData data = new NFMinutiaNeighborData();
			try {
				for (int i = 0; i < value.length; i++) {
					NResult.check(NFRecordGetMinutiaNeighbor(handle, index, i, data));
					value[i] = data.getObject();
				}
			} finally {
				// dispose runs in finally, so the structure is released even when a check throws
				// part way through the array.
				data.dispose();
			}
			return value;
		}
	}

	/**
	 * Created once per record by field initializers, which run after super(handle, claimHandle)
	 * returns; the getters below return these same instances every time.
	 */
	private final CoreCollection cores = new CoreCollection(this);
	private final DeltaCollection deltas = new DeltaCollection(this);
	private final DoubleCoreCollection doubleCores = new DoubleCoreCollection(this);
	private final MinutiaCollection minutiae = new MinutiaCollection(this);
	private final MinutiaNeighborCollection minutiaeNeighbors = new MinutiaNeighborCollection(this);

	/**
	 * Private; in this class its only caller is the FromHandle factory in the static block, which
	 * passes claimHandle false.
	 */
	private NFRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Width of the image the record was made from, in pixels.
	 */
	public int getWidth() {
		// Each scalar getter has this shape: an IntByReference receives the value, and
		// NResult.check sees the native result before the value is returned.
		IntByReference rValue = new IntByReference();
		NResult.check(NFRecordGetWidth(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFRecordGetHeight(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Horizontal resolution of that image, in pixels per inch.
	 */
	public int getHorzResolution() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFRecordGetHorzResolution(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getVertResolution() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFRecordGetVertResolution(getHandle(), rValue));
		return rValue.getValue();
	}

	public CoreCollection getCores() {
		return cores;
	}

	public DeltaCollection getDeltas() {
		return deltas;
	}

	public DoubleCoreCollection getDoubleCores() {
		return doubleCores;
	}

	public MinutiaCollection getMinutiae() {
		return minutiae;
	}

	public MinutiaNeighborCollection getMinutiaeNeighbors() {
		return minutiaeNeighbors;
	}

	/**
	 * Reads the position code and maps it with NFPosition.get, the same way NERecord maps an eye
	 * code.
	 */
	public NFPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(NFRecordGetPosition(getHandle(), rValue));
		return NFPosition.get(rValue.getValue());
	}
}
