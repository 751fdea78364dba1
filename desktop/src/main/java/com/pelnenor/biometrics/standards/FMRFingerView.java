/*
 * Wraps one native finger view of a finger minutiae record and reads and writes its data through
 * the JNA natives bound in the static block. Sizes, version and ridge-count flags take one native
 * call each, with the result code checked by NResult. Minutiae, cores and deltas come back as live
 * NativeList views: size, get, set and insert each go to the native view, so nothing is cached and
 * every read sees the record as it is now. Neighbor lists take their length from the current
 * minutia count and read each neighbor slot with its own call.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPMinutiaNeighborData;
import com.pelnenor.biometrics.standards.jna.FMRCoreData;
import com.pelnenor.biometrics.standards.jna.FMRDeltaData;
import com.pelnenor.biometrics.standards.jna.FMRMinutiaData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

import java.util.List;

/**
 * One finger view of a finger minutiae record: its minutiae, cores, deltas and ridge-count
 * neighbors. The lists read and write the record.
 */
public final class FMRFingerView extends NObject {

	static {
		// Binds every private static native method of this class to the biometrics library, which
		// class initialization does before any of them can run. The type map entry lets the core
		// build an FMRFingerView from a native handle of this type, with claimHandle false.
		Native.register(FMRFingerView.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmrFingerViewTypeOf(rhValue);
			}
		}, FMRFingerView.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new FMRFingerView(handle, false);
			}
		});
	}

	private static native int FmrFingerViewTypeOf(HNObjectByReference rhValue);

	/**
	 * getObject wraps the returned type reference as an NType and releases the reference if
	 * wrapping throws.
	 */
	public static NType nativeTypeOf() {
		return NativeList.getObject(NType.class, FMRFingerView::FmrFingerViewTypeOf);
	}

	/**
	 * Only the factory registered in the static block calls this private constructor.
	 */
	private FMRFingerView(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static native int FmrFingerViewGetVersion(HNObject hFingerView, ShortByReference rValue);
	private static native int FmrFingerViewGetSizeX(HNObject hFingerView, IntByReference rValue);
	private static native int FmrFingerViewGetSizeY(HNObject hFingerView, IntByReference rValue);
	private static native int FmrFingerViewGetMinutiaCount(HNObject hFingerView, IntByReference rValue);
	private static native int FmrFingerViewGetMinutia(HNObject hFingerView, int index, FMRMinutiaData pValue);
	private static native int FmrFingerViewSetMinutia(HNObject hFingerView, int index, FMRMinutiaData pValue);
	private static native int FmrFingerViewInsertMinutia(HNObject hFingerView, int index, FMRMinutiaData pValue);
	private static native int FmrFingerViewGetCoreCount(HNObject hFingerView, IntByReference rValue);
	private static native int FmrFingerViewGetCore(HNObject hFingerView, int index, FMRCoreData pValue);
	private static native int FmrFingerViewSetCore(HNObject hFingerView, int index, FMRCoreData pValue);
	private static native int FmrFingerViewInsertCore(HNObject hFingerView, int index, FMRCoreData pValue);
	private static native int FmrFingerViewGetDeltaCount(HNObject hFingerView, IntByReference rValue);
	private static native int FmrFingerViewGetDelta(HNObject hFingerView, int index, FMRDeltaData pValue);
	private static native int FmrFingerViewSetDelta(HNObject hFingerView, int index, FMRDeltaData pValue);
	private static native int FmrFingerViewInsertDelta(HNObject hFingerView, int index, FMRDeltaData pValue);
	private static native int FmrFingerViewGetHasFourNeighborRidgeCounts(HNObject hFingerView, BooleanByReference rValue);
	private static native int FmrFingerViewGetHasEightNeighborRidgeCounts(HNObject hFingerView, BooleanByReference rValue);
	/**
	 * Gives neighbor 0 to 3 of a minutia; a neighbor index of -1 means there is none.
	 */
	private static native int FmrFingerViewGetMinutiaFourNeighbor(HNObject hFingerView, int minutiaIndex, int index,
			BDIFFPMinutiaNeighborData pValue);
	/**
	 * Gives neighbor 0 to 7 of a minutia; a neighbor index of -1 means there is none.
	 */
	private static native int FmrFingerViewGetMinutiaEightNeighbor(HNObject hFingerView, int minutiaIndex, int index,
			BDIFFPMinutiaNeighborData pValue);

	/**
	 * The four ridge-count neighbors of each minutia, by minutia index.
	 */
	public static final class MinutiaFourNeighborsCollection extends NativeList<BDIFFPMinutiaNeighbor[]> {

		/**
		 * The list stores no array: size asks for the current minutia count, and get(i) fills a
		 * new four-slot array with one native call per slot, so reading k minutiae costs 4k calls.
		 * With no set or insert writer it is read-only, and set or add throws
		 * UnsupportedOperationException.
		 */
		MinutiaFourNeighborsCollection(FMRFingerView owner) {
			super(() -> owner.getMinutiae().size(), i -> {
				BDIFFPMinutiaNeighbor[] neighbors = new BDIFFPMinutiaNeighbor[4];
				for (int j = 0; j < neighbors.length; j++) {
					// The lambda needs an effectively final copy, since j changes on each pass.
					final int index = j;
					// Each slot gets a new structure because getStruct disposes the one it is
					// given.
					neighbors[j] = getStruct(new BDIFFPMinutiaNeighborData(),
							d -> FmrFingerViewGetMinutiaFourNeighbor(owner.getHandle(), i, index, d));
				}
				return neighbors;
			});
		}

	}

	/**
	 * Narrows the inherited owner to FMRecord.
	 */
	@Override
	public FMRecord getOwner() {
		return (FMRecord) super.getOwner();
	}

	/**
	 * The native gives the version as one short, e.g. 0x0200 for version 2.0 as in
	 * FMRecord.VERSION_ISO_20, and NVersion wraps it.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FmrFingerViewGetVersion(getHandle(), rValue));
		return new NVersion(rValue.getValue());
	}

	/**
	 * The image width in pixels; only versions after FMRecord.VERSION_ISO_20 give it here.
	 */
	public int getSizeX() {
		return NativeList.getInt(r -> FmrFingerViewGetSizeX(getHandle(), r));
	}

	/**
	 * The image height in pixels; only versions after FMRecord.VERSION_ISO_20 give it here.
	 */
	public int getSizeY() {
		return NativeList.getInt(r -> FmrFingerViewGetSizeY(getHandle(), r));
	}

	/**
	 * Each call builds a new live view. get(i) reads through a structure that is disposed right
	 * after, so edits reach the record only through set(i, value), which reads the old value first
	 * and so costs two native calls, or through add, which inserts; add(value) from AbstractList
	 * inserts at index size(). remove and clear throw UnsupportedOperationException.
	 */
	public List<FMRMinutia> getMinutiae() {
		return new NativeList<>(() -> NativeList.getInt(r -> FmrFingerViewGetMinutiaCount(getHandle(), r)),
				i -> NativeList.getStruct(new FMRMinutiaData(), d -> FmrFingerViewGetMinutia(getHandle(), i, d)),
				(i, v) -> NativeList.setStruct(new FMRMinutiaData(), v, d -> FmrFingerViewSetMinutia(getHandle(), i, d)),
				(i, v) -> NativeList.setStruct(new FMRMinutiaData(), v, d -> FmrFingerViewInsertMinutia(getHandle(), i, d)));
	}

	/**
	 * Same pattern as getMinutiae, over the cores, with FMRCoreData as the native form.
	 */
	public List<FMRCore> getCores() {
		return new NativeList<>(() -> NativeList.getInt(r -> FmrFingerViewGetCoreCount(getHandle(), r)),
				i -> NativeList.getStruct(new FMRCoreData(), d -> FmrFingerViewGetCore(getHandle(), i, d)),
				(i, v) -> NativeList.setStruct(new FMRCoreData(), v, d -> FmrFingerViewSetCore(getHandle(), i, d)),
				(i, v) -> NativeList.setStruct(new FMRCoreData(), v, d -> FmrFingerViewInsertCore(getHandle(), i, d)));
	}

	/**
	 * Same pattern as getMinutiae, over the deltas, with FMRDeltaData as the native form.
	 */
	public List<FMRDelta> getDeltas() {
		return new NativeList<>(() -> NativeList.getInt(r -> FmrFingerViewGetDeltaCount(getHandle(), r)),
				i -> NativeList.getStruct(new FMRDeltaData(), d -> FmrFingerViewGetDelta(getHandle(), i, d)),
				(i, v) -> NativeList.setStruct(new FMRDeltaData(), v, d -> FmrFingerViewSetDelta(getHandle(), i, d)),
				(i, v) -> NativeList.setStruct(new FMRDeltaData(), v, d -> FmrFingerViewInsertDelta(getHandle(), i, d)));
	}

	public boolean isHasFourNeighborRidgeCounts() {
		return NativeList.getBoolean(r -> FmrFingerViewGetHasFourNeighborRidgeCounts(getHandle(), r));
	}

	public boolean isHasEightNeighborRidgeCounts() {
		return NativeList.getBoolean(r -> FmrFingerViewGetHasEightNeighborRidgeCounts(getHandle(), r));
	}

	/**
	 * The collection keeps only this view, so its size follows later changes to the minutia count.
	 */
	public MinutiaFourNeighborsCollection getMinutiaeFourNeighbors() {
		return new MinutiaFourNeighborsCollection(this);
	}

	/**
	 * The eight ridge-count neighbors of each minutia, by minutia index.
	 */
	public List<BDIFFPMinutiaNeighbor[]> getMinutiaeEightNeighbors() {
		// Same shape as MinutiaFourNeighborsCollection with eight slots, so get(i) costs eight
		// native calls; the list is read-only.
		return new NativeList<>(() -> getMinutiae().size(), i -> {
			BDIFFPMinutiaNeighbor[] neighbors = new BDIFFPMinutiaNeighbor[8];
			for (int j = 0; j < neighbors.length; j++) {
				final int index = j;
				neighbors[j] = NativeList.getStruct(new BDIFFPMinutiaNeighborData(),
						d -> FmrFingerViewGetMinutiaEightNeighbor(getHandle(), i, index, d));
			}
			return neighbors;
		});
	}

}
