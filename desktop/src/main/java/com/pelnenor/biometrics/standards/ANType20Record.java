/*
 * Wraps a native record object through JNA direct-mapped functions, exposing its scalar properties
 * as getters and setters and its repeated items as four list-like collections. Each public
 * operation takes the native handle, calls one native function that returns an int status, and
 * passes that status to NResult so failures become Java exceptions; out-values arrive through
 * by-reference holders. Native strings and structures built for a call are disposed in finally
 * blocks, and strings returned by native code are freed after conversion. The static initializer
 * must run before any native method is used, because it binds them and registers the class so
 * handles can be wrapped back into it.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAcquisitionSourceData;
import com.pelnenor.biometrics.standards.jna.ANFileFormatData;
import com.pelnenor.biometrics.standards.jna.ANSegmentData;
import com.pelnenor.biometrics.standards.jna.ANTimeIndexData;
import com.pelnenor.geometry.jna.NPointData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureArrayCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Point;
import java.io.IOException;

/**
 * Keeps no Java-side state besides the four collection views; every property read or write goes
 * straight to the native object behind getHandle().
 */
public final class ANType20Record extends ANImageASCIIBinaryRecord {

	/**
	 * Field numbers are chained from FIELD_CAR: 3, then FIELD_AQS = 3 + 11 = 14, FIELD_SFT 15,
	 * FIELD_SEG 16, FIELD_SHPS 17, FIELD_SVPS 18, FIELD_TIX 19; FIELD_SRN skips one to 19 + 2 = 21
	 * and FIELD_ICDR is 22. Changing FIELD_CAR shifts every later constant.
	 */
	public static final int FIELD_CAR = 3;
	public static final int FIELD_AQS = FIELD_CAR + 11;
	public static final int FIELD_SFT = FIELD_AQS + 1;
	public static final int FIELD_SEG = FIELD_SFT + 1;
	public static final int FIELD_SHPS = FIELD_SEG + 1;
	public static final int FIELD_SVPS = FIELD_SHPS + 1;
	public static final int FIELD_TIX = FIELD_SVPS + 1;
	public static final int FIELD_SRN = FIELD_TIX + 2;
	public static final int FIELD_ICDR = FIELD_SRN + 1;

	/**
	 * Limits published for callers; none of the methods here compare values against them before
	 * calling native code, so out-of-range values reach the native functions as given.
	 */
	public static final int MAX_AQCUISITION_SOURCE_COUNT = 9;

	public static final int MIN_ANALOG_TO_DIGITAL_CONVERSION_LENGTH = 1;
	public static final int MAX_ANALOG_TO_DIGITAL_CONVERSION_LENGTH = 200;

	public static final int MIN_RATIO_TRANSMISSION_FORMAT_LENGTH = 1;
	public static final int MAX_RADIO_TRANSMISSION_FORMAT_LENGTH = 200;

	public static final int MIN_SPECIAL_CHARACTERISTICS_LENGTH = 1;
	public static final int MAX_SPECIAL_CHARACTERISTICS_LENGTH = 200;

	/**
	 * Representation numbers span 1 to 255, so at most three decimal digits, which is the value of
	 * MAX_REPRESENTATION_NUMBER_LENGTH.
	 */
	public static final int MIN_REPRESENTATION_NUMBER = 1;
	public static final int MAX_REPRESENTATION_NUMBER = 255;
	public static final int MAX_REPRESENTATION_NUMBER_LENGTH = 3;

	/**
	 * Declared as byte; 99 fits within the byte range of -128 to 127, while
	 * MAX_SEGMENT_VERTEX_COUNT holds the same value as an int.
	 */
	public static final byte MIN_SEGMENT_COUNT = 1;
	public static final byte MAX_SEGMENT_COUNT = 99;

	public static final byte MIN_SEGMENT_VERTEX_COUNT = 1;
	public static final int MAX_SEGMENT_VERTEX_COUNT = 99;

	/**
	 * Pointer lengths of 1 to 15 likewise fit in a byte.
	 */
	public static final byte MIN_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = 1;
	public static final byte MAX_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = 15;

	static {
		// Direct-maps every static native method of this class to the library named by
		// NBiometrics.NATIVE_LIBRARY; until this runs, calling any of them fails, so it sits in
		// the static initializer the JVM runs before first use of the class.
		Native.register(ANType20Record.class, NBiometrics.NATIVE_LIBRARY);
		// Registers two callbacks for this class: one that asks native code for the type, and a
		// factory that wraps an existing handle. The factory passes false for claimHandle, whereas
		// the public constructors pass true for handles they have just created.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType20RecordTypeOf(rhValue);
			}
		}, ANType20Record.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANType20Record(handle, false);
			}
		});
	}

	/**
	 * Adapter that lets the generic structure collection read and edit the record's acquisition
	 * sources; each override forwards to one native function with the record handle, and those
	 * with no native counterpart throw UnsupportedOperationException.
	 */
	public static final class AcquisitionSourceCollection extends
			NStructureCollection<ANAcquisitionSource, ANAcquisitionSourceData> {

		protected AcquisitionSourceCollection(ANType20Record owner) {
			super(ANAcquisitionSource.class, ANAcquisitionSourceData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index,
				ANAcquisitionSourceData value) {
			return ANType20RecordGetAcquisitionSource(handle, index, value);
		}

		/**
		 * Bulk retrieval into a caller buffer has no native backing here, and supportsGetAllOut
		 * returns false for the pointer-returning form too, so items are read one index at a time.
		 */
		@Override
		protected int getAllNative(
				HNObject handle,
				NStructureArray<ANAcquisitionSource, ANAcquisitionSourceData> values,
				int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle,
				PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index,
				ANAcquisitionSourceData value) {
			return ANType20RecordSetAcquisitionSource(handle, index, value);
		}

		/**
		 * Plain appending throws; supportsAddWithOutIndex returns true, reporting that additions
		 * go through addWithOutIndexNative, which also hands back the new item's position in
		 * rIndex.
		 */
		@Override
		protected int addNative(HNObject handle, ANAcquisitionSourceData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle,
				ANAcquisitionSourceData value, IntByReference rIndex) {
			return ANType20RecordAddAcquisitionSource(handle, value, rIndex);
		}

		/**
		 * The index overload maps to the native insert function, not the append one.
		 */
		@Override
		protected int addNative(HNObject handle, int index,
				ANAcquisitionSourceData value) {
			return ANType20RecordInsertAcquisitionSource(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType20RecordClearAcquisitionSources(handle);
		}

		/**
		 * Capacity is not exposed: the native side offers only a count, which sizeNative returns
		 * through rValue.
		 */
		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType20RecordGetAcquisitionSourceCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType20RecordRemoveAcquisitionSourceAt(handle, index);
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
		protected int addCollectionChangedNative(HNObject hObject,
				HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject,
				HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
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
			return false;
		}

		/**
		 * Convenience overloads build an ANAcquisitionSource from the four parts and delegate to
		 * the inherited add(E) or add(int, E); the boolean result is whatever the inherited add
		 * returns.
		 */
		public boolean add(ANAcquisitionSourceType acquisitionSourceType, String analogToDigital,
				String radioTransmissionFormat, String specialCharacteristics) {
			return add(new ANAcquisitionSource(acquisitionSourceType, analogToDigital, radioTransmissionFormat,
					specialCharacteristics));
		}

		/**
		 * Inserts at index instead of appending; the inherited add and the native insert decide
		 * how an out-of-range index is reported.
		 */
		public void add(int index, ANAcquisitionSourceType acquisitionSourceType, String analogToDigital,
				String radioTransmissionFormat, String specialCharacteristics) {
			add(index, new ANAcquisitionSource(acquisitionSourceType, analogToDigital, radioTransmissionFormat,
					specialCharacteristics));
		}
	}

	/**
	 * Same adapter pattern as AcquisitionSourceCollection, over the record's segments; it is also
	 * the base collection that SegmentVerticesCollection indexes into.
	 */
	public static final class SegmentCollection extends NStructureCollection<ANSegment, ANSegmentData> {

		protected SegmentCollection(ANType20Record owner) {
			super(ANSegment.class, ANSegmentData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentData value) {
			return ANType20RecordGetSegment(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
				NStructureArray<ANSegment, ANSegmentData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle,
				PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentData value) {
			return ANType20RecordSetSegment(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentData value, IntByReference rIndex) {
			// Appends a segment and reports its position in rIndex; the vertex collection
			// addresses segments by that same position as baseIndex.
			return ANType20RecordAddSegment(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentData value) {
			return ANType20RecordInsertSegment(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType20RecordClearSegments(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType20RecordGetSegmentCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType20RecordRemoveSegmentAt(handle, index);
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
			return false;
		}
	}

	/**
	 * Two-level collection holding a list of vertex points per segment. Every native call takes
	 * baseIndex, the segment's position in the record, and index, the vertex's position within
	 * that segment; for example removeNative(h, 2, 0) removes vertex 0 of segment 2. Points cross
	 * the native boundary as NPointData and are exposed as java.awt.Point.
	 */
	public static final class SegmentVerticesCollection extends
		NStructureArrayCollection<Point, NPointData, ANSegment> {

		/**
		 * segmentCollection is passed to the superclass as the base collection, tying each vertex
		 * list to a segment held there.
		 */
		protected SegmentVerticesCollection(ANType20Record owner, SegmentCollection segmentCollection) {
			super(Point.class, NPointData.class, owner, segmentCollection);
		}

		@Override
		protected int getNative(HNObject handle, int baseIndex, int index,
				NPointData value) {
			return ANType20RecordGetSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex, NStructureArray<Point, NPointData> values,
				int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Unlike the acquisition source and segment collections, vertices can be fetched in one
		 * call: native code sets rarValues to the points of segment baseIndex and rValueCount to
		 * their number.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex,
				PointerByReference rarValues, IntByReference rValueCount) {
			return ANType20RecordGetSegmentVertices(handle, baseIndex, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType20RecordSetSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, NPointData value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends a point to segment baseIndex; rIndex receives the vertex's position within that
		 * segment.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex, NPointData value, IntByReference rIndex) {
			return ANType20RecordAddSegmentVertex(handle, baseIndex, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType20RecordInsertSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int clearNative(HNObject handle, int baseIndex) {
			return ANType20RecordClearSegmentVertices(handle, baseIndex);
		}

		@Override
		protected int removeNative(HNObject handle, int baseIndex, int index) {
			return ANType20RecordRemoveSegmentVertexAt(handle, baseIndex, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int baseIndex, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			return ANType20RecordGetSegmentVertexCount(handle, baseIndex, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, int baseIndex, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int baseIndex, int value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The caller-buffer form of bulk retrieval is unsupported, so supportsGetAll returns false
		 * while the pointer-returning form is enabled below.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Same adapter over time indexes; like the vertex collection it can return every item in one
	 * native call through getAllOutNative.
	 */
	public static final class TimeIndexCollection extends NStructureCollection<ANTimeIndex, ANTimeIndexData> {

		protected TimeIndexCollection(ANType20Record owner) {
			super(ANTimeIndex.class, ANTimeIndexData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType20RecordGetTimeIndex(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle,
				NStructureArray<ANTimeIndex, ANTimeIndexData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns all time indexes at once: the native function sets rarValues to the array and
		 * rValueCount to its length, which is why supportsGetAllOut returns true here but false in
		 * the acquisition source and segment collections.
		 */
		@Override
		protected int getAllOutNative(HNObject handle,
				PointerByReference rarValues, IntByReference rValueCount) {
			return ANType20RecordGetTimeIndexes(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType20RecordSetTimeIndex(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANTimeIndexData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANTimeIndexData value, IntByReference rIndex) {
			return ANType20RecordAddTimeIndex(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType20RecordInsertTimeIndex(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType20RecordClearTimeIndexes(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType20RecordGetTimeIndexCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType20RecordRemoveTimeIndexAt(handle, index);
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
	 * Native entry points: each returns an int status code for NResult to check and delivers
	 * outputs through by-reference arguments instead of return values.
	 */
	private static native int ANType20RecordTypeOf(HNObjectByReference rhValue);

	/**
	 * The version-and-idc creators take the version as a short from NVersion.getValue; the Ex
	 * variants below take neither.
	 */
	private static native int ANType20RecordCreate(short version, int idc, int flags, HNObjectByReference rhValue);
	/**
	 * Image-based creation passes the source string as a native string handle and the scale units
	 * and compression algorithm as their int values.
	 */
	private static native int ANType20RecordCreateFromNImageN(short version, int idc, int representationNumber,
			HNString hSrc, int slc, int cga, HNObject hImage, int flags, HNObjectByReference rhValue);

	private static native int ANType20RecordCreateEx(int flags, HNObjectByReference rhValue);
	private static native int ANType20RecordCreateFromNImageNEx(int representationNumber, HNString hSrc, int slc,
			int cga, HNObject hImage, int flags, HNObjectByReference rhValue);

	private static native int ANType20RecordGetSrnCardinality(HNObject hObject, IntByReference rValue);
	private static native int ANType20RecordSetSrnCardinality(HNObject hObject, int value);

	/**
	 * rHasValue separates an absent format from a present one, so the Java getter can return null.
	 */
	private static native int ANType20RecordGetSourceRepresentationFormat(HNObject hObject, ANFileFormatData value,
			BooleanByReference rHasValue);

	private static native int ANType20RecordGetSourceRepresentationFormatFileTypeN(HNObject hObject,
			HNStringByReference rhValue);

	private static native int ANType20RecordGetSourceRepresentationFormatDecodingInstructionsN(HNObject hObject,
			HNStringByReference rhValue);

	private static native int ANType20RecordSetSourceRepresentationFormatEx(HNObject hObject, ANFileFormatData value);
	private static native int ANType20RecordSetSourceRepresentationFormatN(HNObject hObject, HNString hFileType,
			HNString hDecodingInstructions);
	private static native int ANType20RecordGetRepresentationNumber(HNObject hObject, IntByReference rValue);
	private static native int ANType20RecordSetRepresentationNumber(HNObject hObject, int value);
	/**
	 * The capture date range travels as a native string handle in both directions.
	 */
	private static native int ANType20RecordGetCaptureDateRangeN(HNObject hObject, HNStringByReference rhValue);

	private static native int ANType20RecordSetCaptureDateRangeN(HNObject hObject, HNString hValue);
	private static native int ANType20RecordGetAcquisitionSourceCount(HNObject hObject, IntByReference rValue);
	private static native int ANType20RecordGetAcquisitionSource(HNObject hObject, int index,
			ANAcquisitionSourceData value);

	private static native int ANType20RecordSetAcquisitionSource(HNObject hObject, int index,
			ANAcquisitionSourceData value);

	private static native int ANType20RecordAddAcquisitionSource(HNObject hObject, ANAcquisitionSourceData value,
			IntByReference rIndex);

	private static native int ANType20RecordInsertAcquisitionSource(HNObject hObject, int index,
			ANAcquisitionSourceData value);

	private static native int ANType20RecordRemoveAcquisitionSourceAt(HNObject hObject, int index);
	private static native int ANType20RecordClearAcquisitionSources(HNObject hObject);
	private static native int ANType20RecordGetSegmentCount(HNObject hObject, IntByReference rValue);

	private static native int ANType20RecordGetSegment(HNObject hObject, int index, ANSegmentData value);
	private static native int ANType20RecordSetSegment(HNObject hObject, int index, ANSegmentData value);
	private static native int ANType20RecordAddSegment(HNObject hObject, ANSegmentData value, IntByReference rIndex);
	private static native int ANType20RecordInsertSegment(HNObject hObject, int index, ANSegmentData value);
	private static native int ANType20RecordRemoveSegmentAt(HNObject hObject, int index);
	private static native int ANType20RecordClearSegments(HNObject hObject);
	private static native int ANType20RecordGetSegmentVertexCount(HNObject hObject, int baseIndex,
			IntByReference rValue);

	private static native int ANType20RecordGetSegmentVertex(HNObject hObject, int baseIndex, int index,
			NPointData value);

	private static native int ANType20RecordGetSegmentVertices(HNObject hObject, int baseIndex,
			PointerByReference rarValues, IntByReference rValueCount);

	private static native int ANType20RecordSetSegmentVertex(HNObject hObject, int baseIndex, int index,
			NPointData value);

	private static native int ANType20RecordAddSegmentVertex(HNObject hObject, int baseIndex, NPointData value,
			IntByReference rIndex);

	private static native int ANType20RecordInsertSegmentVertex(HNObject hObject, int baseIndex, int index,
			NPointData value);

	private static native int ANType20RecordRemoveSegmentVertexAt(HNObject hObject, int baseIndex, int index);
	private static native int ANType20RecordClearSegmentVertices(HNObject hObject, int baseIndex);
	private static native int ANType20RecordGetTimeIndexCount(HNObject hObject, IntByReference rValue);

	private static native int ANType20RecordGetTimeIndex(HNObject hObject, int index, ANTimeIndexData value);
	private static native int ANType20RecordGetTimeIndexes(HNObject hObject, PointerByReference rarValues,
			IntByReference rValueCount);

	private static native int ANType20RecordSetTimeIndex(HNObject hObject, int index, ANTimeIndexData value);
	private static native int ANType20RecordAddTimeIndex(HNObject hObject, ANTimeIndexData value, IntByReference rIndex);
	private static native int ANType20RecordInsertTimeIndex(HNObject hObject, int index, ANTimeIndexData value);
	private static native int ANType20RecordRemoveTimeIndexAt(HNObject hObject, int index);
	private static native int ANType20RecordClearTimeIndexes(HNObject hObject);

	/**
	 * Creates a native record from a version and idc and returns the new handle; NResult.check
	 * throws before rhValue is read if creation failed.
	 */
	private static HNObject create(NVersion version, int idc, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType20RecordCreate(version.getValue(), idc, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Same as above without version or idc, through the Ex native creator.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType20RecordCreateEx(flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Builds a record from an image. The source string is wrapped in a native string that must
	 * stay alive through the native call and is disposed in finally whether or not the call
	 * succeeds. The status is run through checkUnchecked, then checkIO, then checkAll before the
	 * handle is returned.
	 */
	private static HNObject create(NVersion version, int idc, int representationNumber, String src,
			BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hSrc = new NStringWrapper(src);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(ANType20RecordCreateFromNImageN(version.getValue(),
					idc, representationNumber, hSrc.getHandle(), slc.getValue(), cga.getValue(), image.getHandle(),
					flags, rhValue))));
			return rhValue.getValue();
		} finally {
			hSrc.dispose();
		}
	}

	/**
	 * Version-less form of the image creator, with the same string ownership and the same chain of
	 * status checks.
	 */
	private static HNObject create(int representationNumber, String src, BDIFScaleUnits slc,
			ANImageCompressionAlgorithm cga, NImage image, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hSrc = new NStringWrapper(src);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(ANType20RecordCreateFromNImageNEx(
					representationNumber, hSrc.getHandle(), slc.getValue(), cga.getValue(), image.getHandle(), flags,
					rhValue))));
			return rhValue.getValue();
		} finally {
			hSrc.dispose();
		}
	}

	/**
	 * Fetches the native type descriptor and wraps it in an NType. On success hValue is set to
	 * null so the finally block's unref no longer points at the handle the NType now holds; if
	 * fromHandle throws, hValue is still set and unref releases it on that path.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType20RecordTypeOf(rhValue));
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
	 * Wraps an existing handle and passes claimHandle to the superclass; the type-map factory
	 * calls it with false and the public constructors with true.
	 */
	private ANType20Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Version and idc form with flags 0, equivalent to the three-argument constructor given flags
	 * 0.
	 */
	@Deprecated
	public ANType20Record(NVersion version, int idc) {
		this(create(version, idc, 0), true);
	}

	@Deprecated
	public ANType20Record(NVersion version, int idc, int flags) {
		this(create(version, idc, flags), true);
	}

	/**
	 * Version-less form; the native Ex creator receives flags 0.
	 */
	@Deprecated
	public ANType20Record() {
		this(create(0), true);
	}

	@Deprecated
	public ANType20Record(int flags) {
		this(create(flags), true);
	}

	/**
	 * srn becomes the representationNumber argument of the native creator and flags default to 0;
	 * an IOException comes from the status checks inside create.
	 */
	@Deprecated
	public ANType20Record(NVersion version, int idc, int srn, String src, BDIFScaleUnits slc,
			ANImageCompressionAlgorithm cga, NImage image) throws IOException {
		this(create(version, idc, srn, src, slc, cga, image, 0), true);
	}

	@Deprecated
	public ANType20Record(NVersion version, int idc, int srn, String src, BDIFScaleUnits slc,
			ANImageCompressionAlgorithm cga, NImage image, int flags) throws IOException {
		this(create(version, idc, srn, src, slc, cga, image, flags), true);
	}

	@Deprecated
	public ANType20Record(int srn, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image)
			throws IOException {
		this(create(srn, src, slc, cga, image, 0), true);
	}

	@Deprecated
	public ANType20Record(int srn, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image,
			int flags) throws IOException {
		this(create(srn, src, slc, cga, image, flags), true);
	}

	/**
	 * Reads the stored int and maps it back to the enum through ANSrnCardinality.get.
	 */
	public ANSrnCardinality getSrnCardinality() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANType20RecordGetSrnCardinality(getHandle(), rValue));
		return ANSrnCardinality.get(rValue.getValue());
	}

	/**
	 * value.getValue() is called directly, so a null value throws NullPointerException before
	 * native code is reached.
	 */
	public void setSrnCardinality(ANSrnCardinality value) {
		NResult.check(ANType20RecordSetSrnCardinality(getHandle(), value.getValue()));
	}

	/**
	 * Reads the format into a temporary structure and returns null, not an empty format, when
	 * rHasValue is false. getObject is called inside the try so the returned object is built
	 * before the finally block disposes the structure.
	 */
	public ANFileFormat getSourceRepresentationFormat() {
		BooleanByReference rHasValue = new BooleanByReference();
		ANFileFormatData value = new ANFileFormatData();
		try {
			NResult.check(ANType20RecordGetSourceRepresentationFormat(getHandle(), value, rHasValue));
			return rHasValue.getValue() ? value.getObject() : null;
		} finally {
			value.dispose();
		}
	}

	/**
	 * Null is rejected with an explicit message; the two-string overload sets the format from its
	 * parts instead.
	 */
	public void setSourceRepresentationFormat(ANFileFormat value) {
		if (value == null) {
			throw new NullPointerException("SourceRepresentationFormat can not be null");
		}
		// The format is copied into a native structure for the call, and that structure is
		// disposed afterward whether the call succeeds or not.
		ANFileFormatData v = new ANFileFormatData();
		try {
			v.setObject(value);
			NResult.check(ANType20RecordSetSourceRepresentationFormatEx(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Nested try blocks dispose each wrapper independently: if creating the second wrapper or the
	 * native call throws, the first is still disposed, and the second is always disposed before
	 * the first.
	 */
	public void setSourceRepresentationFormat(String fileType, String decodingInstructions) {
		NStringWrapper hFileType = new NStringWrapper(fileType);
		try {
			NStringWrapper hDecodingInstructions = new NStringWrapper(decodingInstructions);
			try {
				NResult.check(ANType20RecordSetSourceRepresentationFormatN(getHandle(), hFileType.getHandle(),
						hDecodingInstructions.getHandle()));
			} finally {
				hDecodingInstructions.dispose();
			}
		} finally {
			hFileType.dispose();
		}
	}

	/**
	 * Reads one part of the source representation format. The string handle is freed in finally
	 * after conversion; NResult.check runs before the try, so on a failed call nothing is freed
	 * here.
	 */
	public String getFileType() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType20RecordGetSourceRepresentationFormatFileTypeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Same pattern as getFileType, for the decoding instructions part.
	 */
	public String getDecodingInstructions() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType20RecordGetSourceRepresentationFormatDecodingInstructionsN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public int getRepresentationNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANType20RecordGetRepresentationNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The value goes to native code unchanged; the Java side does not compare it with
	 * MIN_REPRESENTATION_NUMBER or MAX_REPRESENTATION_NUMBER, so 0 or 300 is left to the native
	 * status check.
	 */
	public void setRepresentationNumber(int value) {
		NResult.check(ANType20RecordSetRepresentationNumber(getHandle(), value));
	}

	/**
	 * Converts the native string to Java text, then frees the native string in finally; if
	 * NResult.check throws, conversion and freeing are skipped.
	 */
	public String getCaptureDateRange() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType20RecordGetCaptureDateRangeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The Java string is wrapped in a native string only for the duration of the call and disposed
	 * in finally.
	 */
	public void setCaptureDateRange(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANType20RecordSetCaptureDateRangeN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Instance initializers run after super(handle, claimHandle) returns, so each collection is
	 * built with an owner that already holds its handle. Declaration order matters: segments must
	 * be assigned before segmentsVertices, which takes it as its base; swapping these lines would
	 * pass null.
	 */
	private AcquisitionSourceCollection acquisitionSources = new AcquisitionSourceCollection(this);
	private SegmentCollection segments = new SegmentCollection(this);
	private SegmentVerticesCollection segmentsVertices = new SegmentVerticesCollection(this, segments);
	private TimeIndexCollection timeIndexes = new TimeIndexCollection(this);

	/**
	 * Each getter returns the same collection instance on every call, created once per record.
	 */
	public AcquisitionSourceCollection getAcquisitionSources() {
		return acquisitionSources;
	}

	public SegmentCollection getSegments() {
		return segments;
	}

	public SegmentVerticesCollection getSegmentsVertices() {
		return segmentsVertices;
	}

	public TimeIndexCollection getTimeIndexes() {
		return timeIndexes;
	}

}
