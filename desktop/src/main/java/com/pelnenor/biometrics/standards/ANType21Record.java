/*
 * Wraps a native record object through JNA, so each getter and setter turns Java values into
 * native strings or structures, calls a bound native function on the record's handle, checks the
 * returned status with NResult.check, and frees temporary native memory in finally blocks. Four
 * nested collection classes expose the repeated items (medical devices, segments, the vertices of
 * each segment and time indexes) by mapping the hooks of the collection base classes onto the
 * matching native functions. Hooks with no native counterpart throw UnsupportedOperationException.
 * The vertex collection sits under the segment collection and picks a segment by its index. The
 * static initializer must bind the native methods and register the type mapping before any record
 * is created or wrapped.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANFileFormatData;
import com.pelnenor.biometrics.standards.jna.ANMedicalDeviceData;
import com.pelnenor.biometrics.standards.jna.ANSegmentData;
import com.pelnenor.biometrics.standards.jna.ANTimeIndexData;
import com.pelnenor.geometry.jna.NPointData;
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

/**
 * Scalar values are never cached in Java fields here; every property read or write goes to the
 * native side through getHandle(), and the only state kept on the Java side is the handle and the
 * four collection objects.
 */
public final class ANType21Record extends ANASCIIBinaryRecord {

	static {
		// Binds every private static native method in this class to the named native library by
		// JNA direct mapping; without this call the first native call would fail with an
		// UnsatisfiedLinkError.
		Native.register(ANType21Record.class, NBiometrics.NATIVE_LIBRARY);
		// Registers two things with NTypeMap: how to ask the native side for this record's type,
		// and how to wrap a handle of that type as an ANType21Record.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType21RecordTypeOf(rhValue);
			}
		}, ANType21Record.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, while the public constructors, which create a
				// fresh native record, pass true.
				return new ANType21Record(handle, false);
			}
		});
	}

	/**
	 * Medical-device list backed by the owner record's handle. Only get, set, append with returned
	 * index, insert, remove-at, clear and count reach a native function; every other hook throws
	 * UnsupportedOperationException.
	 */
	public static final class MedicalDeviceCollection extends NStructureCollection<ANMedicalDevice, ANMedicalDeviceData> {

		protected MedicalDeviceCollection(ANType21Record owner) {
			super(ANMedicalDevice.class, ANMedicalDeviceData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANMedicalDeviceData value) {
			return ANType21RecordGetMedicalDevice(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANMedicalDevice, ANMedicalDeviceData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANMedicalDeviceData value) {
			return ANType21RecordSetMedicalDevice(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANMedicalDeviceData value) {
			// Plain append has no native counterpart; appends use addWithOutIndexNative, which
			// also returns the new item's index through rIndex, and supportsAddWithOutIndex
			// reports that path as available.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANMedicalDeviceData value, IntByReference rIndex) {
			return ANType21RecordAddMedicalDevice(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANMedicalDeviceData value) {
			return ANType21RecordInsertMedicalDevice(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType21RecordClearMedicalDevices(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType21RecordGetMedicalDeviceCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType21RecordRemoveMedicalDeviceAt(handle, index);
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
		 * Change notifications are not offered, which matches the two callback hooks above that
		 * throw.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return false;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Reading the whole list in one call is reported as unavailable, matching getAllOutNative
		 * and getAllNative, which both throw.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return false;
		}

		/**
		 * Builds an ANMedicalDevice from the six strings and appends it through the inherited add,
		 * returning that call's result.
		 */
		public boolean add(String deviceType, String deviceManufacturer, String deviceMake, String deviceModel, String deviceSerialNumber, String comment) {
			return add(new ANMedicalDevice(deviceType, deviceManufacturer, deviceMake, deviceModel, deviceSerialNumber, comment));
		}

		/**
		 * Same as the previous method, but places the new device at index through the inherited
		 * indexed add.
		 */
		public void add(int index, String deviceType, String deviceManufacturer, String deviceMake, String deviceModel, String deviceSerialNumber, String comment) {
			add(index, new ANMedicalDevice(deviceType, deviceManufacturer, deviceMake, deviceModel, deviceSerialNumber, comment));
		}
	}

	/**
	 * Segment list with the same native coverage as the medical-device list: single get and set,
	 * append with returned index, insert, remove-at, clear and count, with the rest throwing
	 * UnsupportedOperationException.
	 */
	public static final class SegmentCollection extends NStructureCollection<ANSegment, ANSegmentData> {

		protected SegmentCollection(ANType21Record owner) {
			super(ANSegment.class, ANSegmentData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentData value) {
			return ANType21RecordGetSegment(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANSegment, ANSegmentData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentData value) {
			return ANType21RecordSetSegment(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentData value, IntByReference rIndex) {
			return ANType21RecordAddSegment(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentData value) {
			return ANType21RecordInsertSegment(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType21RecordClearSegments(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType21RecordGetSegmentCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType21RecordRemoveSegmentAt(handle, index);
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
			return false;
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
	 * Vertex list nested per segment, holding java.awt.Point values carried in NPointData. Every
	 * hook takes a baseIndex that names the segment, and the constructor receives the segment
	 * collection the list is nested under. For example, get with baseIndex 2 and index 0 becomes
	 * ANType21RecordGetSegmentVertex(handle, 2, 0, value).
	 */
	public static final class SegmentVerticesCollection extends NStructureArrayCollection<Point, NPointData, ANSegment> {

		protected SegmentVerticesCollection(ANType21Record owner, SegmentCollection segmentCollection) {
			super(Point.class, NPointData.class, owner, segmentCollection);
		}

		@Override
		protected int getNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType21RecordGetSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, int baseIndex, NStructureArray<Point, NPointData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reads all vertices of one segment in a single native call, which hands back an array
		 * pointer in rarValues and its length in rValueCount.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount) {
			return ANType21RecordGetSegmentVertices(handle, baseIndex, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType21RecordSetSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, NPointData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int baseIndex, NPointData value, IntByReference rIndex) {
			return ANType21RecordAddSegmentVertex(handle, baseIndex, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int baseIndex, int index, NPointData value) {
			return ANType21RecordInsertSegmentVertex(handle, baseIndex, index, value);
		}

		@Override
		protected int clearNative(HNObject handle, int baseIndex) {
			return ANType21RecordClearSegmentVertices(handle, baseIndex);
		}

		@Override
		protected int removeNative(HNObject handle, int baseIndex, int index) {
			return ANType21RecordRemoveSegmentVertexAt(handle, baseIndex, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int baseIndex, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, int baseIndex, IntByReference rValue) {
			return ANType21RecordGetSegmentVertexCount(handle, baseIndex, rValue);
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
		 * These flags report that the bulk read works only through getAllOutNative (getAllNative
		 * throws) and that appends return their index.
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
	 * Unlike the medical-device and segment lists, this list can also be fetched whole through
	 * getAllOutNative, so supportsGetAllOut returns true while supportsGetAll stays false.
	 */
	public static final class TimeIndexCollection extends NStructureCollection<ANTimeIndex, ANTimeIndexData> {

		protected TimeIndexCollection(ANType21Record owner) {
			super(ANTimeIndex.class, ANTimeIndexData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType21RecordGetTimeIndex(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<ANTimeIndex, ANTimeIndexData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return ANType21RecordGetTimeIndexes(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType21RecordSetTimeIndex(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANTimeIndexData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANTimeIndexData value, IntByReference rIndex) {
			return ANType21RecordAddTimeIndex(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANTimeIndexData value) {
			return ANType21RecordInsertTimeIndex(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ANType21RecordClearTimeIndexes(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType21RecordGetTimeIndexCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANType21RecordRemoveTimeIndexAt(handle, index);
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
		protected boolean supportsGetAll() {
			return false;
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
	 * Native entry points bound in the static initializer. Each returns a status code for
	 * NResult.check and passes its result back through the by-reference or structure argument.
	 */
	private static native int ANType21RecordTypeOf(HNObjectByReference rhValue);

	private static native int ANType21RecordCreate(short version, int idc, int flags, HNObjectByReference rhValue);

	private static native int ANType21RecordCreateEx(int flags, HNObjectByReference rhValue);

	private static native int ANType21RecordGetAssociatedContextFormat(HNObject handle, ANFileFormatData value, BooleanByReference rHasValue);

	private static native int ANType21RecordGetAssociatedContextFormatFileTypeN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType21RecordGetAssociatedContextFormatDecodingInstructionsN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType21RecordSetAssociatedContextFormatEx(HNObject handle, ANFileFormatData value);

	private static native int ANType21RecordSetAssociatedContextFormatN(HNObject handle, HNString fileType, HNString decodingInstructions);

	private static native int ANType21RecordGetAssociatedContextNumber(HNObject handle, IntByReference rValue);

	private static native int ANType21RecordSetAssociatedContextNumber(HNObject handle, int value);

	private static native int ANType21RecordGetCaptureDateRangeN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType21RecordSetCaptureDateRangeN(HNObject handle, HNString value);

	private static native int ANType21RecordGetCommentN(HNObject handle, HNStringByReference rhValue);

	private static native int ANType21RecordSetCommentN(HNObject handle, HNString value);

	private static native int ANType21RecordGetMedicalDeviceCount(HNObject handle, IntByReference rValue);

	private static native int ANType21RecordGetMedicalDevice(HNObject handle, int index, ANMedicalDeviceData value);

	private static native int ANType21RecordSetMedicalDevice(HNObject handle, int index, ANMedicalDeviceData value);

	private static native int ANType21RecordAddMedicalDevice(HNObject handle, ANMedicalDeviceData value, IntByReference rIndex);

	private static native int ANType21RecordInsertMedicalDevice(HNObject handle, int index, ANMedicalDeviceData value);

	private static native int ANType21RecordRemoveMedicalDeviceAt(HNObject handle, int index);

	private static native int ANType21RecordClearMedicalDevices(HNObject handle);

	private static native int ANType21RecordGetSegmentCount(HNObject handle, IntByReference rValue);

	private static native int ANType21RecordGetSegment(HNObject handle, int index, ANSegmentData value);

	private static native int ANType21RecordSetSegment(HNObject handle, int index, ANSegmentData value);

	private static native int ANType21RecordAddSegment(HNObject handle, ANSegmentData value, IntByReference rIndex);

	private static native int ANType21RecordInsertSegment(HNObject handle, int index, ANSegmentData value);

	private static native int ANType21RecordRemoveSegmentAt(HNObject handle, int index);

	private static native int ANType21RecordClearSegments(HNObject handle);

	private static native int ANType21RecordGetSegmentVertexCount(HNObject handle, int baseIndex, IntByReference rValue);

	private static native int ANType21RecordGetSegmentVertex(HNObject handle, int baseIndex, int index, NPointData value);

	private static native int ANType21RecordGetSegmentVertices(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);

	private static native int ANType21RecordSetSegmentVertex(HNObject handle, int baseIndex, int index, NPointData value);

	private static native int ANType21RecordAddSegmentVertex(HNObject handle, int baseIndex, NPointData value, IntByReference rIndex);

	private static native int ANType21RecordInsertSegmentVertex(HNObject handle, int baseIndex, int index, NPointData value);

	private static native int ANType21RecordRemoveSegmentVertexAt(HNObject handle, int baseIndex, int index);

	private static native int ANType21RecordClearSegmentVertices(HNObject handle, int baseIndex);

	private static native int ANType21RecordGetTimeIndexCount(HNObject handle, IntByReference rValue);

	private static native int ANType21RecordGetTimeIndex(HNObject handle, int index, ANTimeIndexData value);

	private static native int ANType21RecordGetTimeIndexes(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int ANType21RecordSetTimeIndex(HNObject handle, int index, ANTimeIndexData value);

	private static native int ANType21RecordAddTimeIndex(HNObject handle, ANTimeIndexData value, IntByReference rIndex);

	private static native int ANType21RecordInsertTimeIndex(HNObject handle, int index, ANTimeIndexData value);

	private static native int ANType21RecordRemoveTimeIndexAt(HNObject handle, int index);

	private static native int ANType21RecordClearTimeIndexes(HNObject handle);

	/**
	 * Creates a native record from the version's short value, idc and flags. The out handle is
	 * read only after NResult.check has been given the status.
	 */
	private static HNObject create(NVersion version, int idc, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType21RecordCreate(version.getValue(), idc, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Flags-only variant through ANType21RecordCreateEx, used by the constructor with no
	 * parameters (flags 0) and by the constructor that takes flags; it passes no version or idc.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType21RecordCreateEx(flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Field numbers of this record type; no code in this class reads them.
	 */
	public static final int FIELD_MDI = 6;
	public static final int FIELD_SEG = 16;
	public static final int FIELD_TIX = 19;
	public static final int FIELD_COM = 20;
	public static final int FIELD_ACN = 21;
	public static final int FIELD_ICDR = 22;

	/**
	 * Limits published for callers. The setters and collections here pass values straight to the
	 * native side and do not check them against these limits. The length limit of 3 equals the
	 * digit count of the maximum, 255.
	 */
	public static final int MIN_MDI_LENGTH = 1;
	public static final int MAX_MDI_LENGTH = 500;
	public static final int MIN_ASSOCIATED_CONTEXT_NUMBER = 1;
	public static final int MAX_ASSOCIATED_CONTEXT_NUMBER = 255;
	public static final int MAX_ASSOCIATED_CONTEXT_NUMBER_LENGTH = 3;
	/**
	 * Byte-typed limits; 0x01, 0x0F and 0x63 all fit in a signed byte, so the casts keep their
	 * values.
	 */
	public static final byte MIN_SEGMENT_COUNT = (byte) 0x01;
	public static final byte MAX_SEGMENT_COUNT = (byte) 0x63;
	public static final byte MIN_SEGMENT_VERTEX_COUNT = (byte) 0x01;
	public static final byte MAX_SEGMENT_VERTEX_COUNT = (byte) 0x63;
	public static final byte MIN_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = (byte) 0x01;
	public static final byte MAX_SEGMENT_INTERNAL_FILE_POINTER_LENGTH = (byte) 0x0F;
	public static final int MAX_COMMENT_LENGTH = 126;

	/**
	 * Asks the native side for this record's type handle and wraps it as an NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType21RecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the local is cleared, so the finally block does not release
			// a handle the returned NType now holds. If fromHandle throws, the handle is still set
			// and unref releases it.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Field initializers run in textual order, so segments must stay declared before
	 * segmentsVertices; moving it below would pass null as the parent segment collection.
	 */
	private MedicalDeviceCollection medicalDevices = new MedicalDeviceCollection(this);
	private SegmentCollection segments = new SegmentCollection(this);
	private SegmentVerticesCollection segmentsVertices = new SegmentVerticesCollection(this, segments);
	private TimeIndexCollection timeIndexes = new TimeIndexCollection(this);

	/**
	 * Every path to an instance goes through here: the public constructors pass a newly created
	 * handle with claimHandle true, and the NTypeMap factory passes an existing handle with false.
	 */
	private ANType21Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a native record at the given version and idc with flags 0, and claims its handle.
	 */
	@Deprecated
	public ANType21Record(NVersion version, int idc) {
		this(create(version, idc, 0), true);
	}

	@Deprecated
	public ANType21Record(NVersion version, int idc, int flags) {
		this(create(version, idc, flags), true);
	}

	/**
	 * Creates a native record through the flags-only variant with flags 0.
	 */
	@Deprecated
	public ANType21Record() {
		this(create(0), true);
	}

	@Deprecated
	public ANType21Record(int flags) {
		this(create(flags), true);
	}

	/**
	 * The nested try blocks dispose each string wrapper even if building the second wrapper or the
	 * native call fails. The decoding-instructions wrapper is released first, then the file-type
	 * wrapper.
	 */
	public void setAssociatedContextFormat(String fileType, String decodingInstructions) {
		NStringWrapper hFileType = new NStringWrapper(fileType);
		try {
			NStringWrapper hDecodingInstructions = new NStringWrapper(decodingInstructions);
			try {
				NResult.check(ANType21RecordSetAssociatedContextFormatN(getHandle(), hFileType.getHandle(), hDecodingInstructions.getHandle()));
			} finally {
				hDecodingInstructions.dispose();
			}
		} finally {
			hFileType.dispose();
		}
	}

	/**
	 * Fills a temporary ANFileFormatData and uses the native has-value flag to tell an unset
	 * format apart from a set one.
	 */
	public ANFileFormat getAssociatedContextFormat() {
		BooleanByReference rHasValue = new BooleanByReference();
		ANFileFormatData value = new ANFileFormatData();
		try {
			NResult.check(ANType21RecordGetAssociatedContextFormat(getHandle(), value, rHasValue));
			// Returns null when the native side reports no value. Otherwise the structure is
			// converted to an ANFileFormat before the finally block disposes it.
			return rHasValue.getValue() ? value.getObject() : null;
		} finally {
			value.dispose();
		}
	}

	/**
	 * Rejects null before any native structure is allocated. To clear or replace parts of the
	 * format, callers can use the two-string overload instead.
	 */
	public void setAssociatedContextFormat(ANFileFormat value) {
		if (value == null) {
			throw new NullPointerException("SourceRepresentationFormat can not be null");
		}
		ANFileFormatData v = new ANFileFormatData();
		try {
			// The object is copied into the native structure inside the try, so the structure is
			// disposed even if copying or the native call fails.
			v.setObject(value);
			NResult.check(ANType21RecordSetAssociatedContextFormatEx(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Reads only the file-type part of the associated context format. The try that frees the
	 * string handle is entered only after NResult.check, so the free runs only for a handle from a
	 * call whose status was accepted.
	 */
	public String getFileType() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType21RecordGetAssociatedContextFormatFileTypeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Reads only the decoding-instructions part of the associated context format; the string
	 * handle is freed the same way as in getFileType.
	 */
	public String getDecodingInstructions() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType21RecordGetAssociatedContextFormatDecodingInstructionsN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Returns the value exactly as stored. Nothing here checks it against the published range 1 to
	 * 255.
	 */
	public int getAssociatedContextNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANType21RecordGetAssociatedContextNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Passes the value straight to the native setter without checking it against
	 * MIN_ASSOCIATED_CONTEXT_NUMBER or MAX_ASSOCIATED_CONTEXT_NUMBER.
	 */
	public void setAssociatedContextNumber(int value) {
		NResult.check(ANType21RecordSetAssociatedContextNumber(getHandle(), value));
	}

	/**
	 * Converts the native string to a Java String, then frees the native handle in finally, so the
	 * returned String does not depend on native memory.
	 */
	public String getComment() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType21RecordGetCommentN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Wraps the Java string in a native string for the duration of the call only. The wrapper is
	 * disposed whether or not the native setter succeeds, and the length is not checked against
	 * MAX_COMMENT_LENGTH here.
	 */
	public void setComment(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANType21RecordSetCommentN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Same pattern as getComment: check the status, convert the string, then free the native
	 * handle.
	 */
	public String getCaptureDateRange() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType21RecordGetCaptureDateRangeN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapper lives only for the native call and is disposed in finally even if the call
	 * fails.
	 */
	public void setCaptureDateRange(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANType21RecordSetCaptureDateRangeN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Returns the same collection object on every call, created together with the record; its
	 * operations act on this record's native handle.
	 */
	public MedicalDeviceCollection getMedicalDevices() {
		return medicalDevices;
	}

	public SegmentCollection getSegments() {
		return segments;
	}

	/**
	 * Vertices are reached by segment index through this collection, not through the ANSegment
	 * values that getSegments returns.
	 */
	public SegmentVerticesCollection getSegmentsVertices() {
		return segmentsVertices;
	}

	/**
	 * Time indexes returned here support a single-call bulk read, unlike the medical devices and
	 * segments.
	 */
	public TimeIndexCollection getTimeIndexes() {
		return timeIndexes;
	}
}
