/*
 * Exposes a native record object to Java through JNA direct mapping: the static block binds every
 * private static native method to the biometrics library, and each accessor passes the record's
 * handle to one of them, checks the returned status with NResult.check, and converts the result.
 * String properties share one pattern: setters wrap the Java string in an NStringWrapper for the
 * call, and getters read a native string handle, convert it, then free it. Structured properties
 * use a data struct that is filled or read and then released in two stages. Three nested
 * collection classes map per-index native calls for annotations, associated contexts and source
 * representations onto the NStructureCollection contract, and throw UnsupportedOperationException
 * for operations with no native counterpart.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAnnotationData;
import com.pelnenor.biometrics.standards.jna.ANGeographicLocationData;
import com.pelnenor.biometrics.standards.jna.ANMakeModelSerialNumberData;
import com.pelnenor.biometrics.standards.jna.ANSourceContextRepresentationData;
import com.pelnenor.biometrics.standards.jna.ANSubjectConditionData;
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
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Date;

/**
 * Record state lives behind the native handle held by ANRecord, and every accessor reads or writes
 * through that handle. The only Java-side state is the three collection views declared further
 * down.
 */
public class ANASCIIBinaryRecord extends ANRecord {

	/**
	 * Annotation list over the record's native annotation entries. Index-based get, set, insert,
	 * remove and clear, the count, and appending add each map onto a native call. Bulk reads,
	 * range removal, capacity and change notification throw.
	 */
	public static final class AnnotationCollection extends NStructureCollection<ANAnnotation, ANAnnotationData> {

		protected AnnotationCollection(ANASCIIBinaryRecord owner) {
			super(ANAnnotation.class, ANAnnotationData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANAnnotationData value) {
			return ANAsciiBinaryRecordGetAnnotation(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANAnnotation, ANAnnotationData> values, int valuesLength) {
			// Annotations have no bulk native read. Unlike the two context collections, this class
			// does not override supportsGetAll or supportsGetAllOut, so those answers come from
			// the base class.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANAnnotationData value) {
			return ANAsciiBinaryRecordSetAnnotation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANAnnotationData value) {
			// The plain add without an index throws. Appending goes through addWithOutIndexNative,
			// which also reports the new entry's position through rIndex.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANAnnotationData value, IntByReference rIndex) {
			// The native call writes the index of the appended entry into rIndex.
			return ANAsciiBinaryRecordAddAnnotation(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANAnnotationData value) {
			// The positional overload maps to the native insert call, while setNative maps to the
			// native set call for an existing index.
			return ANAsciiBinaryRecordInsertAnnotation(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANAsciiBinaryRecordClearAnnotations(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANAsciiBinaryRecordGetAnnotationCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANAsciiBinaryRecordRemoveAnnotationAt(handle, index);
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

		/**
		 * Returning true tells the base collection that addWithOutIndexNative is the appending
		 * path, because the plain addNative above throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Builds an ANAnnotation from the four values and passes it to the inherited add, so it
		 * takes the same native append path as adding a ready-made annotation. The boolean result
		 * comes from that inherited add.
		 */
		public boolean add(Date gmt, String processingAlgorithmName, String algorithmOwner, String processDescription) {
			return add(new ANAnnotation(gmt, processingAlgorithmName, algorithmOwner, processDescription));
		}

		/**
		 * Same construction as the overload above, but uses the inherited positional add, which
		 * leads to ANAsciiBinaryRecordInsertAnnotation at index.
		 */
		public void add(int index, Date gmt, String processingAlgorithmName, String algorithmOwner, String processDescription) {
			add(index, new ANAnnotation(gmt, processingAlgorithmName, algorithmOwner, processDescription));
		}

	}

	/**
	 * Same adapter shape as AnnotationCollection, applied to the associated-context entries. One
	 * difference: reading all entries at once is wired to a native call that returns both the
	 * array and its count.
	 */
	public static final class AssociatedContextCollection extends NStructureCollection<ANSourceContextRepresentation, ANSourceContextRepresentationData> {

		protected AssociatedContextCollection(ANASCIIBinaryRecord owner) {
			super(ANSourceContextRepresentation.class, ANSourceContextRepresentationData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordGetAssociatedContext(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANSourceContextRepresentation, ANSourceContextRepresentationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// The native call returns the array through rarValues and its length through
			// rValueCount. The caller-sized getAllNative variant above throws instead.
			return ANAsciiBinaryRecordGetAssociatedContexts(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordSetAssociatedContext(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSourceContextRepresentationData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSourceContextRepresentationData value, IntByReference rIndex) {
			return ANAsciiBinaryRecordAddAssociatedContext(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordInsertAssociatedContext(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANAsciiBinaryRecordClearAssociatedContexts(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANAsciiBinaryRecordGetAssociatedContextCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANAsciiBinaryRecordRemoveAssociatedContextAt(handle, index);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Bulk reads must go through getAllOutNative. supportsGetAll returning false matches
		 * getAllNative throwing, and supportsGetAllOut returning true matches the native plural
		 * getter.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	/**
	 * Mirrors AssociatedContextCollection member for member, including the element and struct
	 * types. Every call targets the source-representation natives, so this list and the
	 * associated-context list are read and written through separate native functions.
	 */
	public static final class SourceRepresentationCollection extends NStructureCollection<ANSourceContextRepresentation, ANSourceContextRepresentationData> {

		protected SourceRepresentationCollection(ANASCIIBinaryRecord owner) {
			super(ANSourceContextRepresentation.class, ANSourceContextRepresentationData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordGetSourceRepresentation(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANSourceContextRepresentation, ANSourceContextRepresentationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Same array-plus-count bulk read as the associated-context collection, but through
			// the source-representation native.
			return ANAsciiBinaryRecordGetSourceRepresentations(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordSetSourceRepresentation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSourceContextRepresentationData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSourceContextRepresentationData value, IntByReference rIndex) {
			return ANAsciiBinaryRecordAddSourceRepresentation(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSourceContextRepresentationData value) {
			return ANAsciiBinaryRecordInsertSourceRepresentation(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANAsciiBinaryRecordClearSourceRepresentations(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANAsciiBinaryRecordGetSourceRepresentationCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANAsciiBinaryRecordRemoveSourceRepresentationAt(handle, index);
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
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		// Binds each private static native method in this class to the library by matching method
		// names and signatures. A renamed or re-typed native method therefore fails to bind when
		// the class loads.
		Native.register(ANASCIIBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class with NTypeMap. The typeOf callback fetches this class's native
		// type, and the FromHandle factory builds a wrapper for a handle of that type. The
		// remaining class arguments are passed into the same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANAsciiBinaryRecordTypeOf(rhValue);
			}
		}, ANASCIIBinaryRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle. The constructor below hands that flag unchanged to
				// ANRecord.
				return new ANASCIIBinaryRecord(handle, false);
			}
		}, ANImageASCIIBinaryRecord.class, ANType21Record.class, ANType99Record.class, ANQualityMetric.class, ANMakeModelSerialNumber.class, ANSubjectCondition.class,
				ANFileFormat.class, ANSegment.class, ANSourceContextRepresentation.class, ANTimeIndex.class, ANGeographicLocation.class);
	}

	/**
	 * Writes this record class's native type handle into rhValue and returns a status code that
	 * callers pass to NResult.check.
	 */
	private static native int ANAsciiBinaryRecordTypeOf(HNObjectByReference rhValue);

	/**
	 * Field numbers used with this record type. They are plain ints matching the field numbering
	 * that the native record uses.
	 */
	public static final int FIELD_SRC = 4;
	public static final int FIELD_DAT = 5;
	public static final int FIELD_SUB = 46;
	public static final int FIELD_CON = 47;
	public static final int FIELD_ANN = 902;
	public static final int FIELD_DUI = 903;
	public static final int FIELD_Mms = 904;
	public static final int FIELD_SAN = 993;
	public static final int FIELD_EFR = 994;
	public static final int FIELD_ASC = 995;
	public static final int FIELD_HAS = 996;
	public static final int FIELD_SOR = 997;
	public static final int FIELD_GEO = 998;
	/**
	 * User-defined field numbers run from 200 up to 998, or up to 900 with FIELD_UDF_TO_V5.
	 * FIELD_UDF_TO has the same value as FIELD_GEO, 998.
	 */
	public static final int FIELD_UDF_FROM = 200;
	public static final int FIELD_UDF_TO = 998;
	public static final int FIELD_UDF_TO_V5 = 900;

	/**
	 * Source agency length limits depend on the suffix. The unsuffixed minimum is 9 and the V5
	 * minimum is 1. The unsuffixed maximum is 20 and the V4 maximum is 35.
	 */
	public static final int MIN_SOURCE_AGENCY_LENGTH = 9;
	public static final int MIN_SOURCE_AGENCY_LENGTH_V5 = 1;
	public static final int MAX_SOURCE_AGENCY_LENGTH = 20;
	public static final int MAX_SOURCE_AGENCY_LENGTH_V4 = 35;

	/**
	 * Both sentinels are negative, so a byte score of -2 or -1 cannot be confused with a score up
	 * to the MAX_QUALITY_METRIC_SCORE ceiling of 100.
	 */
	public static final byte QUALITY_METRIC_SCORE_NOT_AVAILABLE = -2;
	public static final byte QUALITY_METRIC_SCORE_FAILED = -1;
	public static final byte MAX_QUALITY_METRIC_SCORE = 100;

	public static final int MIN_SOURCE_AGENCY_NAME_LENGTH = 1;
	public static final int MAX_SOURCE_AGENCY_NAME_LENGTH = 125;
	public static final int MIN_CAPTURE_ORGANIZATION_NAME_LENGTH = 1;
	public static final int MAX_CAPTURE_ORGANIZATION_NAME_LENGTH = 1000;
	/**
	 * Source context representation numbers run from 1 to 255, and segment positions from 1 to 99.
	 */
	public static final int MIN_SOURCE_CONTEXT_REPRESENTATION_NUMBER = 1;
	public static final int MAX_SOURCE_CONTEXT_REPRESENTATION_NUMBER = 255;
	public static final int MIN_SOURCE_CONTEXT_REPRESENTATION_SEGMENT_POSITION = 1;
	public static final int MAX_SOURCE_CONTEXT_REPRESENTATION_SEGMENT_POSITION = 99;

	public static final int MAX_HASH_LENGTH = 64;

	/**
	 * Latitude runs from -90 to 90 degrees and longitude from -180 to 180. Minutes and seconds
	 * each run from 0 to 59.
	 */
	public static final int MIN_GEO_LATITUDE_DEGREE = -90;
	public static final int MAX_GEO_LATITUDE_DEGREE = 90;
	public static final int MIN_GEO_LONGTITUDE_DEGREE = -180;
	public static final int MAX_GEO_LONGTITUDE_DEGREE = 180;
	public static final int MIN_GEO_MINUTE = 0;
	public static final int MAX_GEO_MINUTE = 59;
	public static final int MIN_GEO_SECOND = 0;
	public static final int MAX_GEO_SECOND = 59;
	public static final int MIN_GEO_ELEVATION = -422;
	public static final int MAX_GEO_ELEVATION = 8848;
	public static final byte MIN_GEODETIC_DATUM_CODE_LENGTH = 3;
	public static final byte MAX_GEODETIC_DATUM_CODE_LENGTH = 6;
	public static final ANGeographicCoordinateSystem GEO_DEFAULT_COORDINATE_SYSTEM = ANGeographicCoordinateSystem.WGS_84;
	/**
	 * UTM zone text is 2 to 3 characters long. Easting tops out at six digits, 999999, and
	 * northing at eight digits, 99999999.
	 */
	public static final byte MIN_GEO_UTM_ZONE_LENGTH = 2;
	public static final byte MAX_GEO_UTM_ZONE_LENGTH = 3;
	public static final int MAX_GEO_UTM_EASTING = 999999;
	public static final int MAX_GEO_UTM_NORTHING = 99999999;
	public static final short MAX_GEO_REFERENCE_TEXT_LENGTH = 150;
	public static final short MAX_GEO_ALTERNATIVE_COORD_SYSTEM_ID_LENGTH = 10;
	public static final short MAX_GEO_ALTERNATIVE_COORD_SYSTEM_VALUE_LENGTH = (126);
	public static final byte MAX_GEO_LATITUDE_DEGREE_LENGTH = 9;
	public static final byte MAX_GEO_LONGITUDE_DEGREE_LENGTH = 10;
	public static final byte MAX_GEO_MINUTE_LENGTH = 8;
	public static final byte MAX_GEO_SECOND_LENGTH = 8;
	public static final byte MAX_GEO_ELEVATION_LENGTH = 8;
	/**
	 * File type text is 3 to 6 characters long, and external file references are 1 to 200.
	 */
	public static final short MIN_FILE_TYPE_LENGTH = 3;
	public static final short MAX_FILE_TYPE_LENGTH = 6;
	public static final short MAX_DECODING_INSTRUCTIONS_LENGTH = 1000;
	public static final short MIN_EXTERNAL_FILE_REFERENCE_LENGTH = 1;
	public static final short MAX_EXTERNAL_FILE_REFERENCE_LENGTH = 200;

	/**
	 * A time index list holds 1 to 99 entries. Hours may go up to 99 rather than 23, minutes and
	 * seconds up to 59, and milliseconds up to 999.
	 */
	public static final byte MIN_TIME_INDEX_COUNT = 1;
	public static final byte MAX_TIME_INDEX_COUNT = 99;
	public static final short MAX_TIME_INDEX_LENGTH = 12;
	public static final byte MAX_TIME_INDEX_HOUR = 99;
	public static final byte MAX_TIME_INDEX_MINUTE = 59;
	public static final byte MAX_TIME_INDEX_SECOND = 59;
	public static final short MAX_TIME_INDEX_MILLISECOND = 999;

	/**
	 * Image capture date range length runs from 3 to 9, or from 2 under the _51 minimum.
	 */
	public static final byte MIN_IMAGE_CAPTURE_DATE_RANGE_LENGTH = 3;
	public static final byte MIN_IMAGE_CAPTURE_DATE_RANGE_LENGTH_51 = 2;
	public static final byte MAX_IMAGE_CAPTURE_DATE_RANGE_LENGTH = 9;

	/**
	 * Returns the native type descriptor for this record class, wrapped as an NType.
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		// Throws on a failed native status before any handle exists to release.
		NResult.check(ANAsciiBinaryRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NType.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after fromHandle takes the handle means the finally block passes
			// null to unref rather than the handle now held by value. If fromHandle throws, the
			// original handle reaches unref instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Each string getter below writes a native string handle into rhValue, and the Java caller
	 * frees it after conversion. Each string setter takes a handle that the Java caller creates
	 * and disposes.
	 */
	private static native int ANAsciiBinaryRecordGetSourceAgencyN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordSetSourceAgencyN(HNObject handle, HNString hValue);

	/**
	 * Dates cross the native boundary as a long. getDate and setDate use -1 to mean no date.
	 */
	private static native int ANAsciiBinaryRecordGetDate(HNObject handle, LongByReference rValue);

	private static native int ANAsciiBinaryRecordSetDate(HNObject handle, long value);

	/**
	 * Each struct getter fills rData and sets rHasValue to show whether the record holds that
	 * value.
	 */
	private static native int ANAsciiBinaryRecordGetSubjectCondition(HNObject handle, ANSubjectConditionData rData, BooleanByReference rHasValue);

	private static native int ANAsciiBinaryRecordSetSubjectCondition(HNObject handle, ANSubjectConditionData value);

	private static native int ANAsciiBinaryRecordGetCaptureOrganizationNameN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordSetCaptureOrganizationNameN(HNObject handle, HNString hValue);

	private static native int ANAsciiBinaryRecordGetDeviceUniqueIdentifierN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordSetDeviceUniqueIdentifierN(HNObject handle, HNString hValue);

	private static native int ANAsciiBinaryRecordGetMakeModelSerialNumber(HNObject handle, ANMakeModelSerialNumberData rData, BooleanByReference rHasValue);

	private static native int ANAsciiBinaryRecordGetMakeN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordGetModelN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordGetSerialNumberN(HNObject handle, HNStringByReference rhValue);

	/**
	 * There are two ways to set make, model and serial number: the Ex form takes one struct or
	 * null, and the other form takes three separate string handles.
	 */
	private static native int ANAsciiBinaryRecordSetMakeModelSerialNumberEx(HNObject handle, ANMakeModelSerialNumberData data);

	private static native int ANAsciiBinaryRecordSetMakeModelSerialNumberN(HNObject handle, HNString hMake, HNString hModel, HNString hSerialNumber);

	private static native int ANAsciiBinaryRecordGetSourceAgencyNameN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordSetSourceAgencyNameN(HNObject handle, HNString hValue);

	private static native int ANAsciiBinaryRecordGetExternalFileReferenceN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordSetExternalFileReferenceN(HNObject handle, HNString hValue);

	private static native int ANAsciiBinaryRecordGetDataHashN(HNObject handle, HNStringByReference rhValue);

	private static native int ANAsciiBinaryRecordSetDataHashN(HNObject handle, HNString hValue);

	private static native int ANAsciiBinaryRecordGetGeographicLocation(HNObject handle, ANGeographicLocationData rData, BooleanByReference rHasValue);

	private static native int ANAsciiBinaryRecordSetGeographicLocation(HNObject handle, ANGeographicLocationData value);

	/**
	 * Each count, get, set, add, insert, remove and clear native below serves exactly one
	 * collection override.
	 */
	private static native int ANAsciiBinaryRecordGetAnnotationCount(HNObject handle, IntByReference rCount);

	private static native int ANAsciiBinaryRecordGetAnnotation(HNObject handle, int index, ANAnnotationData rData);

	private static native int ANAsciiBinaryRecordSetAnnotation(HNObject handle, int index, ANAnnotationData data);

	private static native int ANAsciiBinaryRecordAddAnnotation(HNObject handle, ANAnnotationData data, IntByReference rIndex);

	private static native int ANAsciiBinaryRecordInsertAnnotation(HNObject handle, int index, ANAnnotationData data);

	private static native int ANAsciiBinaryRecordRemoveAnnotationAt(HNObject handle, int index);

	private static native int ANAsciiBinaryRecordClearAnnotations(HNObject handle);

	private static native int ANAsciiBinaryRecordGetAssociatedContextCount(HNObject handle, IntByReference rCount);

	private static native int ANAsciiBinaryRecordGetAssociatedContext(HNObject handle, int index, ANSourceContextRepresentationData rData);

	/**
	 * Plural getters return an array pointer and an element count for the collections' getAllOut
	 * path.
	 */
	private static native int ANAsciiBinaryRecordGetAssociatedContexts(HNObject handle, PointerByReference rarArray, IntByReference rCount);

	private static native int ANAsciiBinaryRecordSetAssociatedContext(HNObject handle, int index, ANSourceContextRepresentationData data);

	private static native int ANAsciiBinaryRecordAddAssociatedContext(HNObject handle, ANSourceContextRepresentationData data, IntByReference rIndex);

	private static native int ANAsciiBinaryRecordInsertAssociatedContext(HNObject handle, int index, ANSourceContextRepresentationData data);

	private static native int ANAsciiBinaryRecordRemoveAssociatedContextAt(HNObject handle, int index);

	private static native int ANAsciiBinaryRecordClearAssociatedContexts(HNObject handle);

	private static native int ANAsciiBinaryRecordGetSourceRepresentationCount(HNObject handle, IntByReference rCount);

	private static native int ANAsciiBinaryRecordGetSourceRepresentation(HNObject handle, int index, ANSourceContextRepresentationData rData);

	private static native int ANAsciiBinaryRecordGetSourceRepresentations(HNObject handle, PointerByReference rarArray, IntByReference rCount);

	private static native int ANAsciiBinaryRecordSetSourceRepresentation(HNObject handle, int index, ANSourceContextRepresentationData data);

	private static native int ANAsciiBinaryRecordAddSourceRepresentation(HNObject handle, ANSourceContextRepresentationData data, IntByReference rIndex);

	private static native int ANAsciiBinaryRecordInsertSourceRepresentation(HNObject handle, int index, ANSourceContextRepresentationData data);

	private static native int ANAsciiBinaryRecordRemoveSourceRepresentationAt(HNObject handle, int index);

	private static native int ANAsciiBinaryRecordClearSourceRepresentations(HNObject handle);

	/**
	 * Each collection view is created once per wrapper, with this record as its owner, as soon as
	 * ANRecord's constructor returns. Each getter returns that same instance for the wrapper's
	 * lifetime.
	 */
	private AnnotationCollection annotations = new AnnotationCollection(this);
	private AssociatedContextCollection associatedContexts = new AssociatedContextCollection(this);
	private SourceRepresentationCollection sourceRepresenations = new SourceRepresentationCollection(this);

	/**
	 * Passes handle and claimHandle unchanged to ANRecord.
	 */
	ANASCIIBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Sets all three parts in one native call. Each NStringWrapper has its own try/finally, so if
	 * a later wrapper or the native call throws, every wrapper already built is still disposed, in
	 * reverse order of creation.
	 */
	public void setMakeModelSerialNumber(String make, String model, String serialNumber) {
		NStringWrapper hMake = new NStringWrapper(make);
		try {
			NStringWrapper hModel = new NStringWrapper(model);
			try {
				NStringWrapper hSerialNumber = new NStringWrapper(serialNumber);
				try {
					// All three handles must still be live during this call, which is why it sits
					// inside the innermost try.
					NResult.check(ANAsciiBinaryRecordSetMakeModelSerialNumberN(getHandle(), hMake.getHandle(), hModel.getHandle(), hSerialNumber.getHandle()));
				} finally {
					hSerialNumber.dispose();
				}
			} finally {
				hModel.dispose();
			}
		} finally {
			hMake.dispose();
		}
	}

	/**
	 * NResult.check runs before the try, so a failed native call throws without reaching free. On
	 * success, the String is built from the handle first, and the finally block frees the handle
	 * afterwards even if conversion throws.
	 */
	public final String getSourceAgency() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetSourceAgencyN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapper holds a native string for the duration of the call. The finally block disposes
	 * it even if the status check throws.
	 */
	public final void setSourceAgency(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetSourceAgencyN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Same read, convert, free sequence as getSourceAgency, using the source agency name native.
	 */
	public final String getSourceAgencyName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetSourceAgencyNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Same wrap, call, dispose sequence as setSourceAgency.
	 */
	public final void setSourceAgencyName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetSourceAgencyNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * String getter for the external file reference, freeing the native string after conversion.
	 */
	public final String getExternalFileReference() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetExternalFileReferenceN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Wraps value for the call and disposes the wrapper whatever the outcome.
	 */
	public final void setExternalFileReference(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetExternalFileReferenceN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Reads the data hash as a string. MAX_HASH_LENGTH above gives 64 as the length ceiling.
	 */
	public final String getDataHash() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetDataHashN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Same wrap, call, dispose sequence, sending the hash text to the native record.
	 */
	public final void setDataHash(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetDataHashN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Returns null when the native call reports no value. The data struct is released in two
	 * steps, disposeContent and then dispose, each in its own finally so that a failure in an
	 * earlier stage still runs the later cleanup.
	 */
	ANGeographicLocation getGeographicLocation() {
		ANGeographicLocation value;
		ANGeographicLocationData data = new ANGeographicLocationData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANAsciiBinaryRecordGetGeographicLocation(getHandle(), data, rHasValue));
			try {
				// getObject runs before disposeContent, which releases the struct's content in the
				// finally below.
				value = (rHasValue.getValue()) ? data.getObject() : null;
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
		return value;
	}

	/**
	 * Fills a fresh struct from value, sends it to the native record, then releases content and
	 * struct in the same order as the getter.
	 */
	void setGeographicLocation(ANGeographicLocation value) {
		ANGeographicLocationData data = new ANGeographicLocationData();
		try {
			// If setObject throws, only dispose runs, because the inner try has not yet been
			// entered.
			data.setObject(value);
			try {
				NResult.check(ANAsciiBinaryRecordSetGeographicLocation(getHandle(), data));
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
	}

	/**
	 * Returns the view created with this record. Changes made through it go to the native record
	 * via the overrides in AnnotationCollection.
	 */
	public AnnotationCollection getAnnotations() {
		return annotations;
	}

	public AssociatedContextCollection getAssociatedContexts() {
		return associatedContexts;
	}

	/**
	 * Returns the source-representation view, which is separate from the associated-context view
	 * even though both hold ANSourceContextRepresentation elements.
	 */
	public SourceRepresentationCollection getSourceRepresenations() {
		return sourceRepresenations;
	}

	/**
	 * A native value of -1 means no date and gives null. Any other value is converted with a flag
	 * that is true only when this record's type is the Type99 record type, which selects NTypes'
	 * alternate conversion for those records.
	 */
	public final Date getDate() {
		LongByReference rValue = new LongByReference();
		NResult.check(ANAsciiBinaryRecordGetDate(getHandle(), rValue));
		return (rValue.getValue() == -1) ? null : NTypes.toDate(rValue.getValue(), (getRecordType() == ANRecordType.getType99()));
	}

	/**
	 * Inverse of getDate: null is sent as -1, and any other date is converted with the same Type99
	 * flag. A date set and then read back on one record therefore goes through matching
	 * conversions.
	 */
	public final void setDate(Date value) {
		NResult.check(ANAsciiBinaryRecordSetDate(getHandle(), (value == null) ? -1 : NTypes.toNativeDate(value, (getRecordType() == ANRecordType.getType99()))));
	}

	/**
	 * Same present-or-null struct read as getGeographicLocation, applied to subject-condition
	 * data.
	 */
	ANSubjectCondition getSubjectCondition() {
		ANSubjectCondition value;
		ANSubjectConditionData data = new ANSubjectConditionData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANAsciiBinaryRecordGetSubjectCondition(getHandle(), data, rHasValue));
			try {
				value = (rHasValue.getValue()) ? data.getObject() : null;
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
		return value;
	}

	/**
	 * Same fill, send, release sequence as setGeographicLocation.
	 */
	void setSubjectCondition(ANSubjectCondition value) {
		ANSubjectConditionData data = new ANSubjectConditionData();
		try {
			data.setObject(value);
			try {
				NResult.check(ANAsciiBinaryRecordSetSubjectCondition(getHandle(), data));
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
	}

	/**
	 * String getter that converts and then frees the native handle. Like the setter below it, it
	 * is package-level.
	 */
	String getCaptureOrganizationName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetCaptureOrganizationNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Wraps value for the call and disposes the wrapper even when the native status check throws.
	 */
	void setCaptureOrganizationName(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetCaptureOrganizationNameN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Reads the device unique identifier string and frees the native handle in finally.
	 */
	public String getDeviceUniqueIdentifier() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetDeviceUniqueIdentifierN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Same wrap, call, dispose sequence as the other string setters.
	 */
	public void setDeviceUniqueIdentifier(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANAsciiBinaryRecordSetDeviceUniqueIdentifierN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Reads make, model and serial number together as one struct, and returns null when the native
	 * call reports no value.
	 */
	ANMakeModelSerialNumber getMakeModelSerialNumber() {
		ANMakeModelSerialNumber value;
		ANMakeModelSerialNumberData data = new ANMakeModelSerialNumberData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANAsciiBinaryRecordGetMakeModelSerialNumber(getHandle(), data, rHasValue));
			try {
				value = (rHasValue.getValue()) ? data.getObject() : null;
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
		return value;
	}

	/**
	 * Null is sent to the native call as a null struct pointer, so no data struct is allocated or
	 * released on that branch.
	 */
	void setMakeModelSerialNumber(ANMakeModelSerialNumber value) {
		if (value == null) {
			NResult.check(ANAsciiBinaryRecordSetMakeModelSerialNumberEx(getHandle(), null));
		} else {
			// For a non-null value, the struct goes through the same fill, send, two-step release
			// sequence as the other struct setters.
			ANMakeModelSerialNumberData data = new ANMakeModelSerialNumberData();
			try {
				data.setObject(value);
				try {
					NResult.check(ANAsciiBinaryRecordSetMakeModelSerialNumberEx(getHandle(), data));
				} finally {
					data.disposeContent();
				}
			} finally {
				data.dispose();
			}

		}
	}

	/**
	 * Reads only the make through its own native call, without building the combined
	 * ANMakeModelSerialNumber object.
	 */
	public String getMake() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetMakeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Reads only the model, converting and then freeing the native string like the other string
	 * getters.
	 */
	public String getModel() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetModelN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Reads only the serial number. As with getMake and getModel, the handle is freed in finally
	 * after conversion.
	 */
	public String getSerialNumber() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANAsciiBinaryRecordGetSerialNumberN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

}
