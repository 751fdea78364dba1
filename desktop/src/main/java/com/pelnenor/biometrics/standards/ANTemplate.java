/*
 * Wraps a native template object, held as a handle, that keeps an ordered list of typed records.
 * The template can be created empty, from transaction strings, from a file, memory, a stream,
 * another template, an NTemplate or an FMRecord, and can then be saved to a file or an NBuffer.
 * Each public operation either returns the records view or forwards to a JNA-bound native function
 * whose integer status goes through NResult before any out-parameter is read. Every public
 * constructor first runs a static create helper that produces the raw handle, then hands it to the
 * private constructor, which claims it. RecordCollection, returned by getRecords, reads and
 * removes records and appends new typed records that the native side builds inside the owning
 * template, returning Java wrappers that take over each returned handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NTemplate;
import com.pelnenor.biometrics.standards.jna.ANPenVectorData;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NShortTypeArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * All template state lives in the native object behind the handle inherited from NObject. The only
 * Java-side state is the records view, created once per instance.
 */
public final class ANTemplate extends NObject implements Cloneable {

	/**
	 * Native entry points bound by Native.register in the static block below. Each returns a
	 * status code and delivers results through by-reference parameters, so each Java signature
	 * must match its native counterpart in parameter order and width. Under JNA direct mapping a
	 * mismatch fails when the native function is called, not when the class is compiled.
	 */
	private static native int ANTemplateGetRecordCount(HNObject hTemplate, IntByReference rCount);

	private static native int ANTemplateGetRecordEx(HNObject hTemplate, int index, HNObjectByReference rhValue);

	private static native int ANTemplateGetRecordCapacity(HNObject hTemplate, IntByReference rCapacity);

	private static native int ANTemplateSetRecordCapacity(HNObject hTemplate, int capacity);

	private static native int ANTemplateAddRecordEx(HNObject hTemplate, HNObject hRecord, IntByReference rIndex);

	private static native int ANTemplateRemoveRecordAt(HNObject hTemplate, int index);

	private static native int ANTemplateClearRecords(HNObject hTemplate);

	private static native int ANTemplateAddRecord(HNObject hTemplate, HNObject hRecordType, HNObjectByReference rhValue);

	private static native int ANTemplateAddType2Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType3Record(HNObject hTemplate, HNObjectByReference rhValue);

	/**
	 * The Type3 to Type6 image variants pass the isr flag and the compression value through
	 * unchanged. This wrapper applies no default or check to either of them.
	 */
	private static native int ANTemplateAddType3RecordFromNImage(HNObject hTemplate, boolean isr, int compressionAlgorithm,
			HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType3RecordFromImageDataN(HNObject hTemplate, boolean isr, HNObject hImageBuffer,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType4Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType4RecordFromNImage(HNObject hTemplate, boolean isr, int compressionAlgorithm,
			HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType4RecordFromImageDataN(HNObject hTemplate, boolean isr, HNObject hImageBuffer,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType5Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType5RecordFromNImage(HNObject hTemplate, boolean isr, int compressionAlgorithm,
			HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType6Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType6RecordFromNImage(HNObject hTemplate, boolean isr, int compressionAlgorithm,
			HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType7Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType8Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType8RecordFromNImage(HNObject hTemplate, int signatureType,
			int signatureRepresentationType, boolean isr, HNObject hImage, HNObjectByReference rhValue);

	/**
	 * Receives the pen vectors as a contiguous native structure array together with its element
	 * count. The count must equal the array length, which addType8 ensures by passing
	 * values.length().
	 */
	private static native int ANTemplateAddType8RecordFromVectors(HNObject hTemplate, int signatureType,
			NStructureArray<ANPenVector, ANPenVectorData> values, int valuesLength, HNObjectByReference rhValue);

	private static native int ANTemplateAddType9Record(HNObject hTemplate, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateAddType9RecordFromNFRecordEx(HNObject hTemplate, boolean fmtStd, HNObject hNfRecord,
			int flags, HNObjectByReference rhValue);

	private static native int ANTemplateAddType9RecordFromNFRecord(HNObject hTemplate, HNObject hNfRecord, int flags,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType9RecordFromFMRecord(HNObject hTemplate, HNObject hFmRecord, int fingerViewIndex,
			int flags, HNObjectByReference rhValue);

	private static native int ANTemplateAddType10Record(HNObject hTemplate, int flags, HNObjectByReference rhValue);

	/**
	 * Variants ending in N take string arguments as native string handles. Callers must create
	 * those handles with NStringWrapper and dispose of them after the call returns.
	 */
	private static native int ANTemplateAddType10RecordFromNImageN(HNObject hTemplate, int imageType, HNString hSrc,
			int scaleUnits, int compressionAlgorithm, HNObject hImage, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateAddType10RecordFromImageDataN(HNObject hTemplate, int imageType, HNString hSrc,
			HNObject hImageBuffer, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateAddType13Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType13RecordFromNImageN(HNObject hTemplate, int impressionType, HNString hSrc,
			int scaleUnits, int compressionAlgorithm, HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType13RecordFromImageDataN(HNObject hTemplate, int impressionType, HNString hSrc,
			HNObject hImageBuffer, HNObjectByReference rhValue);

	private static native int ANTemplateAddType14Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType14RecordFromNImageN(HNObject hTemplate, HNString hSrc, int scaleUnits,
			int compressionAlgorithm, HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType14RecordFromImageDataN(HNObject hTemplate, HNString hSrc, HNObject hImageBuffer,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType15Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType15RecordFromNImageN(HNObject hTemplate, HNString hSrc, int scaleUnits,
			int compressionAlgorithm, HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType15RecordFromImageDataN(HNObject hTemplate, HNString hSrc, HNObject hImageBuffer,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType16Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType16RecordFromNImageN(HNObject hTemplate, HNString hUdi, HNString hSrc,
			int scaleUnits, int compressionAlgorithm, HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType16RecordFromImageDataN(HNObject hTemplate, HNString hUdi, HNString hSrc,
			HNObject hImageBuffer, HNObjectByReference rhValue);

	private static native int ANTemplateAddType17Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType17RecordFromNImageN(HNObject hTemplate, HNString hSrc, int scaleUnits,
			int compressionAlgorithm, HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType17RecordFromImageDataN(HNObject hTemplate, HNString hSrc, HNObject hImageBuffer,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType20Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType20RecordFromNImageN(HNObject hTemplate, HNString hSrc, int scaleUnits,
			int compressionAlgorithm, HNObject hImage, HNObjectByReference rhValue);

	private static native int ANTemplateAddType20RecordFromImageDataN(HNObject hTemplate, HNString hSrc, HNObject hImageBuffer,
			HNObjectByReference rhValue);

	private static native int ANTemplateAddType21Record(HNObject hTemplate, HNObjectByReference rhValue);

	private static native int ANTemplateAddType99Record(HNObject hTemplate, HNObjectByReference rhValue);

	/**
	 * Takes only an out-parameter and yields this class's native type descriptor. Both
	 * nativeTypeOf and the NTypeMap registration in the static block read it through this call.
	 */
	private static native int ANTemplateTypeOf(HNObjectByReference rhValue);

	private static native int ANTemplateCreateEx(short version, int validationLevel, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreate(int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateEx2(short version, int flags, HNObjectByReference rhValue);

	/**
	 * getVersions calls this twice. The first call passes a null array and zero length so the
	 * status code carries the count. The second call passes an array of exactly that size to be
	 * filled.
	 */
	private static native int ANTemplateGetVersionsEx(NShortTypeArray<NVersion> values, int valuesLength);

	private static native int ANTemplateIsVersionSupported(short version, BooleanByReference rValue);

	private static native int ANTemplateGetVersionNameN(short version, HNStringByReference rhValue);

	private static native int ANTemplateCreateWithTransactionInformationN(short version, HNString hTot, HNString hDai,
			HNString hOri, HNString hTcn, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateWithTransactionInformationExN(HNString hTot, HNString hDai, HNString hOri,
			HNString hTcn, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromFileExN(HNString hFileName, int validationLevel, int encodingType, int flags,
			HNObjectByReference rhValue);

	/**
	 * rSize receives the number of bytes the native parser consumed. Only the ByteBuffer-based
	 * create helpers use that value, to move the buffer position; the NBuffer helpers pass rSize
	 * but ignore it.
	 */
	private static native int ANTemplateCreateFromMemoryN(HNObject hBuffer, int validationLevel, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromMemoryEx(ByteBuffer buffer, NativeSize size, int validationLevel, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromMemoryExN(HNObject hBuffer, int validationLevel, int encodingType, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromStreamEx(HNObject hStream, int validationLevel, int encodingType, int flags,
			HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromFileEx2N(HNString hFileName, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromStreamEx2(HNObject hStream, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromMemoryEx2N(HNObject hBuffer, int flags, NativeSizeByReference rSize,
			HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromMemoryEx2(ByteBuffer buffer, NativeSize size, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromNTemplateExN(short version, HNString hTot, HNString hDai, HNString hOri,
			HNString hTcn, boolean type9RecordFmtStd, HNObject hNTemplate, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromFMRecordN(short version, HNString hTot, HNString hDai, HNString hOri,
			HNString hTcn, HNObject hFmRecord, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateCreateFromANTemplate(HNObject hTemplate, short version, int flags,
			HNObjectByReference rhTemplate);

	private static native int ANTemplateSaveToFileExN(HNObject hTemplate, HNString hFileName, int encodingType, int flags);

	private static native int ANTemplateSaveToMemoryN(HNObject hTemplate, int encodingType, int flags,
			HNObjectByReference rhBuffer);

	private static native int ANTemplateToNTemplate(HNObject hTemplate, int flags, HNObjectByReference rhValue);

	private static native int ANTemplateGetValidationLevel(HNObject hTemplate, IntByReference rValue);

	private static native int ANTemplateIsValidated(HNObject hTemplate, BooleanByReference rValue);

	private static native int ANTemplateCheckValidity(HNObject hTemplate, BooleanByReference rValue);

	private static native int ANTemplateGetVersion(HNObject hTemplate, ShortByReference rValue);

	private static native int ANTemplateSetVersion(HNObject hTemplate, short version);

	/**
	 * Option bits that callers may OR together into any flags argument. Each constant is a single
	 * distinct bit, from 0x00020000 up to 0x00800000, so combining two of them never changes
	 * either one.
	 */
	public static final int FLAG_LEAVE_INVALID_RECORDS_UNVALIDATED = 0x00020000;
	public static final int FLAG_USE_TWO_DIGIT_IDC = 0x00040000;
	public static final int FLAG_USE_TWO_DIGIT_FIELD_NUMBER = 0x00080000;
	public static final int FLAG_USE_TWO_DIGIT_FIELD_NUMBER_TYPE_1 = 0x00100000;
	public static final int FLAG_ALLOW_OUT_OF_BOUNDS_RESOLUTION = 0x00200000;
	public static final int FLAG_SKIP_NIST_MINUTIA_NEIGHBORS = 0x00400000;
	public static final int FLAG_CONVERT_NOT_SUPPORTED_IMAGES = 0x00800000;

	public static final int MAX_ANRECORD_COUNT = 1000;
	public static final int MAX_TYPE_8_RECORD_COUNT = 2;

	/**
	 * Each constant wraps a short in NVersion. These objects are what the version-taking
	 * constructors and isVersionSupported pass to native code, through getValue().
	 */
	public static final NVersion VERSION_20 = new NVersion((short) 0x0200);
	public static final NVersion VERSION_21 = new NVersion((short) 0x0201);
	public static final NVersion VERSION_30 = new NVersion((short) 0x0300);
	public static final NVersion VERSION_40 = new NVersion((short) 0x0400);
	public static final NVersion VERSION_50 = new NVersion((short) 0x0500);
	public static final NVersion VERSION_51 = new NVersion((short) 0x0501);
	public static final NVersion VERSION_52 = new NVersion((short) 0x0502);

	/**
	 * An alias of the same NVersion instance as VERSION_52, not a copy. Reassigning it here is the
	 * single place to change which constant this name refers to.
	 */
	public static final NVersion VERSION_CURRENT = VERSION_52;

	static {
		// Must run before any native method is called: it binds every static native declaration in
		// this class to NBiometrics.NATIVE_LIBRARY. A static initializer guarantees this happens
		// on first use of the class.
		Native.register(ANTemplate.class, NBiometrics.NATIVE_LIBRARY);
		// Registers this class with NTypeMap, supplying a callback that yields the native type and
		// a factory that wraps existing handles. The trailing classes are passed in the same
		// registration, alongside ANTemplate.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANTemplate.ANTemplateTypeOf(rhValue);
			}
		}, ANTemplate.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory wraps a handle with claimHandle false, unlike the public
				// constructors, which pass true. Handles reaching the wrapper this way are
				// therefore wrapped without this instance claiming them.
				return new ANTemplate(handle, false);
			}
		}, ANRecord.class, ANValidationLevel.class, NTemplate.class, NImage.class, BDIFEncodingType.class);
	}

	/**
	 * Live view over the owner's native record list rather than a Java copy. Every read or change
	 * goes straight to the native template through the owner's handle, so it is immediately
	 * visible through any other wrapper of the same template.
	 */
	public static final class RecordCollection extends NObjectCollection<ANRecord> {

		/**
		 * Reports that appending without an index is supported. This matches addWithOutIndexNative
		 * being the only add hook here that does not throw.
		 */
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Only clear, get, capacity, size, remove-at and append hooks reach native code. Each maps
		 * one-to-one onto an ANTemplate native that takes the handle passed in by the base
		 * collection.
		 */
		protected int clearNative(HNObject handle) {
			return ANTemplate.ANTemplateClearRecords(handle);
		}

		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return ANTemplate.ANTemplateGetRecordEx(handle, index, rhValue);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANTemplate.ANTemplateGetRecordCapacity(handle, rValue);
		}

		protected int setCapacityNative(HNObject handle, int value) {
			return ANTemplate.ANTemplateSetRecordCapacity(handle, value);
		}

		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANTemplate.ANTemplateGetRecordCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANTemplate.ANTemplateRemoveRecordAt(handle, index);
		}

		/**
		 * Range removal, bulk retrieval, replacement, indexed insertion, removal by value and
		 * change notification all throw UnsupportedOperationException. Base collection operations
		 * that rely on these hooks fail instead of falling back to something else.
		 */
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int getAllNative(HNObject handle, NObjectArray<ANRecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return ANTemplate.ANTemplateAddRecordEx(handle, hValue, rIndex);
		}

		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Package-private. In this class it is created only by the records field initializer, so
		 * owner is always the ANTemplate that holds this collection.
		 */
		RecordCollection(ANTemplate owner) {
			super(ANRecord.class, owner);
		}

		/**
		 * Appends a record of the given type to the native list and returns its wrapper. A null
		 * type is rejected up front rather than its handle being passed to native code.
		 */
		public ANRecord add(ANRecordType recordType) {
			if (recordType == null) {
				throw new NullPointerException("recordType");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			// The native call creates the record inside the template and writes its handle to
			// rhValue. The status is checked before the handle is read.
			NResult.check(ANTemplate.ANTemplateAddRecord(owner.getHandle(), recordType.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANRecord value = fromHandle(hValue, true, true, ANRecord.class);
				// Clearing hValue after a successful fromHandle hands the handle over to the
				// returned wrapper. The finally block then passes a real handle to unref only if
				// fromHandle threw first, so the handle neither leaks nor gets released twice.
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Appends an empty record with no source data. Every parameterless addTypeN below follows
		 * the same pattern, differing only in the native function called and the wrapper class
		 * requested from fromHandle.
		 */
		public ANType2Record addType2() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType2Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType2Record value = fromHandle(hValue, true, true, ANType2Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType3Record addType3() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType3Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType3Record value = fromHandle(hValue, true, true, ANType3Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Builds a record from an NImage. Only image is null-checked. The isr flag and the
		 * compression value, taken through getValue(), are passed to native code unchanged.
		 */
		public ANType3Record addType3(boolean isr, ANImageCompressionAlgorithm ca, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType3RecordFromNImage(owner.getHandle(), isr, ca.getValue(), image.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType3Record value = fromHandle(hValue, true, true, ANType3Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Builds a record from already encoded image data held in an NBuffer, with no compression
		 * argument. The native side reads the buffer through its handle.
		 */
		public ANType3Record addType3(boolean isr, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType3RecordFromImageDataN(owner.getHandle(), isr, imageBuffer.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType3Record value = fromHandle(hValue, true, true, ANType3Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Type4 mirrors the three Type3 overloads one for one: empty, from NImage with a
		 * compression value, and from an NBuffer.
		 */
		public ANType4Record addType4() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType4Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType4Record value = fromHandle(hValue, true, true, ANType4Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType4Record addType4(boolean isr, ANImageCompressionAlgorithm ca, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType4RecordFromNImage(owner.getHandle(), isr, ca.getValue(), image.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType4Record value = fromHandle(hValue, true, true, ANType4Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType4Record addType4(boolean isr, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType4RecordFromImageDataN(owner.getHandle(), isr, imageBuffer.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType4Record value = fromHandle(hValue, true, true, ANType4Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType5Record addType5() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType5Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType5Record value = fromHandle(hValue, true, true, ANType5Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Types 5 and 6 take an ANBinaryImageCompressionAlgorithm instead of the
		 * ANImageCompressionAlgorithm used by Types 3 and 4, and they have no NBuffer overload.
		 */
		public ANType5Record addType5(boolean isr, ANBinaryImageCompressionAlgorithm bca, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType5RecordFromNImage(owner.getHandle(), isr, bca.getValue(), image.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType5Record value = fromHandle(hValue, true, true, ANType5Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType6Record addType6() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType6Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType6Record value = fromHandle(hValue, true, true, ANType6Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType6Record addType6(boolean isr, ANBinaryImageCompressionAlgorithm bca, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType6RecordFromNImage(owner.getHandle(), isr, bca.getValue(), image.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType6Record value = fromHandle(hValue, true, true, ANType6Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Type7 offers only the empty form; no image or buffer overload exists for it.
		 */
		public ANType7Record addType7() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType7Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType7Record value = fromHandle(hValue, true, true, ANType7Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType8Record addType8() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType8Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType8Record value = fromHandle(hValue, true, true, ANType8Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Builds a signature record from an image. The signature type and representation type are
		 * both passed as their getValue() ints, ahead of the isr flag.
		 */
		public ANType8Record addType8(ANSignatureType st, ANSignatureRepresentationType srt, boolean isr, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType8RecordFromNImage(owner.getHandle(), st.getValue(), srt.getValue(), isr,
					image.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType8Record value = fromHandle(hValue, true, true, ANType8Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Converts the Java pen vectors into an NStructureArray of ANPenVectorData before the
		 * call. The native side therefore receives fixed-layout structures and an element count,
		 * not Java objects.
		 */
		public ANType8Record addType8(ANSignatureType st, ANPenVector[] penVectors) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NStructureArray<ANPenVector, ANPenVectorData> values = new NStructureArray<>(ANPenVector.class,
					ANPenVectorData.class, penVectors);
			NResult.check(ANTemplate.ANTemplateAddType8RecordFromVectors(owner.getHandle(), st.getValue(), values, values.length(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType8Record value = fromHandle(hValue, true, true, ANType8Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * flags is handed to native code unchanged. The parameterless overload below passes 0, so
		 * both forms reach the same native function.
		 */
		public ANType9Record addType9(int flags) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType9Record(owner.getHandle(), flags, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType9Record value = fromHandle(hValue, true, true, ANType9Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType9Record addType9() {
			return addType9(0);
		}

		/**
		 * Uses the Ex native, which also takes fmtStd. The two-argument overload defaults flags to
		 * 0.
		 */
		public ANType9Record addType9(boolean fmtStd, NFRecord nfRecord, int flags) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType9RecordFromNFRecordEx(owner.getHandle(), fmtStd, nfRecord.getHandle(), flags, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType9Record value = fromHandle(hValue, true, true, ANType9Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType9Record addType9(boolean fmtStd, NFRecord nfRecord) {
			return addType9(fmtStd, nfRecord, 0);
		}

		/**
		 * Calls a different native function from the fmtStd overloads, one that has no fmtStd
		 * parameter. The two forms are not the same call with a default filled in.
		 */
		public ANType9Record addType9(NFRecord nfRecord, int flags) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType9RecordFromNFRecord(owner.getHandle(), nfRecord.getHandle(), flags, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType9Record value = fromHandle(hValue, true, true, ANType9Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType9Record addType9(NFRecord nfRecord) {
			return addType9(nfRecord, 0);
		}

		public ANType9Record addType9(FMRecord fmRecord, int fingerViewIndex, int flags) {
			// Rejects finger view indexes outside 0..255 before any native call. For example, 256
			// or -1 throws IllegalArgumentException and nothing is added to the template.
			if ((fingerViewIndex < 0) || (fingerViewIndex > 255)) {
				throw new IllegalArgumentException("value must be in range [0..255].");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType9RecordFromFMRecord(owner.getHandle(), fmRecord.getHandle(), (byte) fingerViewIndex,
					flags, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType9Record value = fromHandle(hValue, true, true, ANType9Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType9Record addType9(FMRecord fmRecord, int fingerViewIndex) {
			return addType9(fmRecord, fingerViewIndex, 0);
		}

		/**
		 * Like addType9, the Type10 creators take a flags argument that defaults to 0 in the
		 * shorter overloads. Among the record creators in this collection, only Type9 and Type10
		 * accept flags.
		 */
		public ANType10Record addType10(int flags) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType10Record(owner.getHandle(), flags, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType10Record value = fromHandle(hValue, true, true, ANType10Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType10Record addType10() {
			return addType10(0);
		}

		/**
		 * Only image is null-checked. The image type, scale units and compression values are
		 * passed as getValue() ints, and src is wrapped as a native string for the duration of the
		 * call.
		 */
		public ANType10Record addType10(ANImageType imt, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image,
				int flags) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			// The wrapper is created before the try block, so its dispose in the outer finally
			// runs whether the native call, the status check or fromHandle fails.
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType10RecordFromNImageN(owner.getHandle(), imt.getValue(), hSrc.getHandle(),
						slc.getValue(), cga.getValue(), image.getHandle(), flags, rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType10Record value = fromHandle(hValue, true, true, ANType10Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				// Released only after fromHandle has returned or thrown. The native string
				// therefore stays valid for the whole native call.
				hSrc.dispose();
			}
		}

		public ANType10Record addType10(ANImageType imt, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga,
				NImage image) {
			return addType10(imt, src, slc, cga, image, 0);
		}

		/**
		 * Same shape as the image overload, but the encoded data comes from an NBuffer, and no
		 * scale units or compression values are passed.
		 */
		public ANType10Record addType10(ANImageType imt, String src, NBuffer imageBuffer, int flags) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType10RecordFromImageDataN(owner.getHandle(), imt.getValue(), hSrc.getHandle(),
						imageBuffer.getHandle(), flags, rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType10Record value = fromHandle(hValue, true, true, ANType10Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType10Record addType10(ANImageType imt, String src, NBuffer imageBuffer) {
			return addType10(imt, src, imageBuffer, 0);
		}

		public ANType13Record addType13() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType13Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType13Record value = fromHandle(hValue, true, true, ANType13Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Type13 takes an impression type first. Otherwise it follows the Type10 pattern: a
		 * wrapped src string plus either NImage conversion values or raw NBuffer data.
		 */
		public ANType13Record addType13(BDIFFPImpressionType imp, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga,
				NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType13RecordFromNImageN(owner.getHandle(), imp.getValue(), hSrc.getHandle(),
						slc.getValue(), cga.getValue(), image.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType13Record value = fromHandle(hValue, true, true, ANType13Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType13Record addType13(BDIFFPImpressionType imp, String src, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType13RecordFromImageDataN(owner.getHandle(), imp.getValue(), hSrc.getHandle(),
						imageBuffer.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType13Record value = fromHandle(hValue, true, true, ANType13Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		/**
		 * Types 14, 15, 17 and 20 each offer the same three forms: empty; src, scale units,
		 * compression and NImage; and src with an NBuffer.
		 */
		public ANType14Record addType14() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType14Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType14Record value = fromHandle(hValue, true, true, ANType14Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType14Record addType14(String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType14RecordFromNImageN(owner.getHandle(), hSrc.getHandle(), slc.getValue(),
						cga.getValue(), image.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType14Record value = fromHandle(hValue, true, true, ANType14Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType14Record addType14(String src, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType14RecordFromImageDataN(owner.getHandle(), hSrc.getHandle(), imageBuffer.getHandle(),
						rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType14Record value = fromHandle(hValue, true, true, ANType14Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType15Record addType15() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType15Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType15Record value = fromHandle(hValue, true, true, ANType15Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType15Record addType15(String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(
						ANTemplate.ANTemplateAddType15RecordFromNImageN(owner.getHandle(), hSrc.getHandle(), slc.getValue(), cga.getValue(),
								image.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType15Record value = fromHandle(hValue, true, true, ANType15Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType15Record addType15(String src, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType15RecordFromImageDataN(owner.getHandle(), hSrc.getHandle(), imageBuffer.getHandle(),
						rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType15Record value = fromHandle(hValue, true, true, ANType15Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType16Record addType16() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType16Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType16Record value = fromHandle(hValue, true, true, ANType16Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		/**
		 * Two native strings are needed here. hSrc is created first, hUdi inside its try block,
		 * and the nested finally blocks release hUdi and then hSrc, so neither leaks if the second
		 * allocation or the native call fails.
		 */
		public ANType16Record addType16(String udi, String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				// Unlike the NBuffer overload, this one creates hUdi inside hSrc's try block. The
				// nesting still releases each wrapper exactly once.
				NStringWrapper hUdi = new NStringWrapper(udi);
				try {
					NResult.check(ANTemplate.ANTemplateAddType16RecordFromNImageN(owner.getHandle(), hUdi.getHandle(), hSrc.getHandle(),
							slc.getValue(), cga.getValue(), image.getHandle(), rhValue));
					HNObject hValue = rhValue.getValue();
					try {
						ANType16Record value = fromHandle(hValue, true, true, ANType16Record.class);
						hValue = null;
						return value;
					} finally {
						unref(hValue);
					}
				} finally {
					hUdi.dispose();
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType16Record addType16(String udi, String src, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			// In this overload hUdi is the outer wrapper and hSrc the inner one, so disposal order
			// is hSrc then hUdi. The native call receives hUdi before hSrc in both overloads.
			NStringWrapper hUdi = new NStringWrapper(udi);
			try {
				NStringWrapper hSrc = new NStringWrapper(src);
				try {
					NResult.check(ANTemplate.ANTemplateAddType16RecordFromImageDataN(owner.getHandle(), hUdi.getHandle(), hSrc.getHandle(),
							imageBuffer.getHandle(), rhValue));
					HNObject hValue = rhValue.getValue();
					try {
						ANType16Record value = fromHandle(hValue, true, true, ANType16Record.class);
						hValue = null;
						return value;
					} finally {
						unref(hValue);
					}
				} finally {
					hSrc.dispose();
				}
			} finally {
				hUdi.dispose();
			}
		}

		public ANType17Record addType17() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType17Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType17Record value = fromHandle(hValue, true, true, ANType17Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType17Record addType17(String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType17RecordFromNImageN(owner.getHandle(), hSrc.getHandle(), slc.getValue(),
						cga.getValue(), image.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType17Record value = fromHandle(hValue, true, true, ANType17Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType17Record addType17(String src, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType17RecordFromImageDataN(owner.getHandle(), hSrc.getHandle(),
						imageBuffer.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType17Record value = fromHandle(hValue, true, true, ANType17Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType20Record addType20() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType20Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType20Record value = fromHandle(hValue, true, true, ANType20Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType20Record addType20(String src, BDIFScaleUnits slc, ANImageCompressionAlgorithm cga, NImage image) {
			if (image == null) {
				throw new NullPointerException("image");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType20RecordFromNImageN(owner.getHandle(), hSrc.getHandle(), slc.getValue(),
						cga.getValue(), image.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType20Record value = fromHandle(hValue, true, true, ANType20Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		public ANType20Record addType20(String src, NBuffer imageBuffer) {
			if (imageBuffer == null) {
				throw new NullPointerException("imageBuffer");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			NStringWrapper hSrc = new NStringWrapper(src);
			try {
				NResult.check(ANTemplate.ANTemplateAddType20RecordFromImageDataN(owner.getHandle(), hSrc.getHandle(), imageBuffer.getHandle(),
						rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					ANType20Record value = fromHandle(hValue, true, true, ANType20Record.class);
					hValue = null;
					return value;
				} finally {
					unref(hValue);
				}
			} finally {
				hSrc.dispose();
			}
		}

		/**
		 * Types 21 and 99 offer only the empty form.
		 */
		public ANType21Record addType21() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType21Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType21Record value = fromHandle(hValue, true, true, ANType21Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}

		public ANType99Record addType99() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANTemplate.ANTemplateAddType99Record(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANType99Record value = fromHandle(hValue, true, true, ANType99Record.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}
	}

	/**
	 * Returns the native type descriptor for ANTemplate, taking ownership of the returned handle
	 * with the same clear-then-unref pattern the record creators use.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateTypeOf(rhValue));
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
	 * Each private create helper returns a raw handle rather than an object. Java requires
	 * this(...) to be the first statement of a constructor, so the handle must be computed inside
	 * that argument expression.
	 */
	private static HNObject create(NVersion version, ANValidationLevel validationLevel, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateCreateEx(version.getValue(), validationLevel.getValue(), flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Leaves both version and validation level to the native default. The no-argument and
	 * flags-only constructors use this helper.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateCreate(flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Takes a version but no validation level, calling the Ex2 native rather than CreateEx.
	 */
	private static HNObject create(NVersion version, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateCreateEx2(version.getValue(), flags, rhValue));
		return rhValue.getValue();
	}

	public static NVersion[] getVersions() {
		// The first native call, with a null array and length 0, returns the version count through
		// NResult.check. The typed array is then allocated at exactly that size.
		NShortTypeArray<NVersion> values = new NShortTypeArray<NVersion>(NVersion.class, NResult
				.check(ANTemplateGetVersionsEx(null, 0)));
		try {
			// The second call fills the array and returns how many entries it wrote.
			// getObjectArray converts that many entries into NVersion objects.
			return values.getObjectArray(NResult.check(ANTemplateGetVersionsEx(values, values.length())));
		} finally {
			// The array is released even if the second call or the conversion fails.
			values.dispose();
		}
	}

	/**
	 * Asks native code whether the given version is supported. No Java-side list of versions is
	 * consulted.
	 */
	public static boolean isVersionSupported(NVersion version) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(ANTemplateIsVersionSupported(version.getValue(), rValue));
		return rValue.getValue();
	}

	/**
	 * The name arrives as a native string handle. It is converted to a Java String first and freed
	 * in the finally block, even when conversion throws.
	 */
	public static String getVersionName(NVersion version) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANTemplateGetVersionNameN(version.getValue(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Wraps the four strings tot, dai, ori and tcn one at a time, each inside the previous
	 * wrapper's try block. A failure at any depth disposes only the wrappers already created,
	 * innermost first.
	 */
	private static HNObject create(NVersion version, String tot, String dai, String ori, String tcn, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hTot = new NStringWrapper(tot);
		try {
			NStringWrapper hDai = new NStringWrapper(dai);
			try {
				NStringWrapper hOri = new NStringWrapper(ori);
				try {
					NStringWrapper hTcn = new NStringWrapper(tcn);
					try {
						NResult.check(ANTemplateCreateWithTransactionInformationN(version.getValue(), hTot.getHandle(),
								hDai.getHandle(), hOri.getHandle(), hTcn.getHandle(), flags, rhValue));
					} finally {
						hTcn.dispose();
					}
				} finally {
					hOri.dispose();
				}
			} finally {
				hDai.dispose();
			}
		} finally {
			hTot.dispose();
		}
		// Read after all four wrappers have been disposed. That is safe because rhValue holds only
		// the template handle, not the strings.
		return rhValue.getValue();
	}

	/**
	 * Same nesting as the versioned helper, but calls the ExN native, which takes no version
	 * argument.
	 */
	private static HNObject create(String tot, String dai, String ori, String tcn, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hTot = new NStringWrapper(tot);
		try {
			NStringWrapper hDai = new NStringWrapper(dai);
			try {
				NStringWrapper hOri = new NStringWrapper(ori);
				try {
					NStringWrapper hTcn = new NStringWrapper(tcn);
					try {
						NResult.check(ANTemplateCreateWithTransactionInformationExN(hTot.getHandle(), hDai.getHandle(), hOri
								.getHandle(), hTcn.getHandle(), flags, rhValue));
					} finally {
						hTcn.dispose();
					}
				} finally {
					hOri.dispose();
				}
			} finally {
				hDai.dispose();
			}
		} finally {
			hTot.dispose();
		}
		return rhValue.getValue();
	}

	/**
	 * Reads a template from a file with an explicit validation level and encoding. The file-name
	 * wrapper is released after the call whether or not it succeeds.
	 */
	private static HNObject create(String fileName, ANValidationLevel validationLevel, BDIFEncodingType encodingType, int flags)
			throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(ANTemplateCreateFromFileExN(hFileName.getHandle(), validationLevel.getValue(), encodingType.getValue(),
					flags, rhValue));
			return rhValue.getValue();
		} finally {
			hFileName.dispose();
		}
	}

	private static HNObject create(NBuffer buffer, ANValidationLevel validationLevel, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The consumed byte count written to rSize is not used by this NBuffer overload.
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(ANTemplateCreateFromMemoryN(buffer.getHandle(), validationLevel.getValue(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Passes buffer.remaining() as the size, so parsing starts at the current position and may
	 * read up to the limit. Flags are fixed at 0 here.
	 */
	private static HNObject create(ByteBuffer buffer, ANValidationLevel validationLevel) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(ANTemplateCreateFromMemoryEx(buffer, new NativeSize(buffer.remaining()), validationLevel.getValue(), 0,
					rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advances the position by the bytes the native parser consumed. For example, with
			// position 10 and 500 bytes remaining, a parse that consumes 320 bytes leaves position
			// 330, ready for any data that follows. This runs in finally, so it also executes on
			// failure, using whatever rSize then holds.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, ANValidationLevel validationLevel, BDIFEncodingType encodingType, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference nativeSize = new NativeSizeByReference();
		NResult.check(ANTemplateCreateFromMemoryExN(buffer.getHandle(), validationLevel.getValue(), encodingType.getValue(), flags,
				nativeSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * The stream variant that takes a validation level and encoding routes its status through a
	 * different chain than the plain checks. It declares IOException, unlike the flags-only stream
	 * helper below.
	 */
	private static HNObject create(NStream stream, ANValidationLevel validationLevel, BDIFEncodingType encodingType, int flags)
			throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// checkUnchecked, then checkIO, then checkAll are applied in that order to the single
		// status code. The same chain is used for saving to a file.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(ANTemplateCreateFromStreamEx(stream.getHandle(), validationLevel
				.getValue(), encodingType.getValue(), flags, rhValue))));
		return rhValue.getValue();
	}

	/**
	 * The file, stream and memory helpers that take only flags call the Ex2 natives. These have no
	 * validation-level or encoding parameter, and none of them declares IOException.
	 */
	private static HNObject create(String fileName, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.check(ANTemplateCreateFromFileEx2N(hFileName.getHandle(), flags, rhValue));
			return rhValue.getValue();
		} finally {
			hFileName.dispose();
		}
	}

	private static HNObject create(NStream stream, int flags) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateCreateFromStreamEx2(stream.getHandle(), flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(ByteBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference nativeSize = new NativeSizeByReference();
		try {
			NResult.check(ANTemplateCreateFromMemoryEx2(buffer, new NativeSize(buffer.remaining()), flags, nativeSize, rhValue));
		} finally {
			// Same position advance as the validation-level ByteBuffer helper. Note that here the
			// handle is read only after the finally block has run.
			buffer.position(buffer.position() + nativeSize.getValue().intValue());
		}
		return rhValue.getValue();
	}

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference nativeSize = new NativeSizeByReference();
		NResult.check(ANTemplateCreateFromMemoryEx2N(buffer.getHandle(), flags, nativeSize, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(String tot, String dai, String ori, String tcn, boolean type9RecordFmtStd, NTemplate nTemplate,
			int flags) {
		// Without an explicit version this defaults to VERSION_40, not VERSION_CURRENT.
		return create(VERSION_40, tot, dai, ori, tcn, type9RecordFmtStd, nTemplate, flags);
	}

	private static HNObject create(NVersion version, String tot, String dai, String ori, String tcn, boolean type9RecordFmtStd,
			NTemplate nTemplate, int flags) {
		// Only nTemplate is null-checked. The four strings go to NStringWrapper as given.
		if (nTemplate == null) {
			throw new NullPointerException("nTemplate");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hTot = new NStringWrapper(tot);
		try {
			NStringWrapper hDai = new NStringWrapper(dai);
			try {
				NStringWrapper hOri = new NStringWrapper(ori);
				try {
					NStringWrapper hTcn = new NStringWrapper(tcn);
					try {
						NResult.check(ANTemplateCreateFromNTemplateExN(version.getValue(), hTot.getHandle(), hDai.getHandle(), hOri
								.getHandle(), hTcn.getHandle(), type9RecordFmtStd, nTemplate.getHandle(), flags, rhValue));
						// Returning from inside the innermost try still runs all four finally
						// blocks before the caller receives the handle.
						return rhValue.getValue();
					} finally {
						hTcn.dispose();
					}
				} finally {
					hOri.dispose();
				}
			} finally {
				hDai.dispose();
			}
		} finally {
			hTot.dispose();
		}
	}

	/**
	 * Same nesting as the NTemplate helper, but builds the template from an FMRecord, which is
	 * null-checked first.
	 */
	private static HNObject create(NVersion version, String tot, String dai, String ori, String tcn, FMRecord fmRecord, int flags) {
		if (fmRecord == null) {
			throw new NullPointerException("fmRecord");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hTot = new NStringWrapper(tot);
		try {
			NStringWrapper hDai = new NStringWrapper(dai);
			try {
				NStringWrapper hOri = new NStringWrapper(ori);
				try {
					NStringWrapper hTcn = new NStringWrapper(tcn);
					try {
						NResult.check(ANTemplateCreateFromFMRecordN(version.getValue(), hTot.getHandle(), hDai.getHandle(), hOri
								.getHandle(), hTcn.getHandle(), fmRecord.getHandle(), flags, rhValue));
						return rhValue.getValue();
					} finally {
						hTcn.dispose();
					}
				} finally {
					hOri.dispose();
				}
			} finally {
				hDai.dispose();
			}
		} finally {
			hTot.dispose();
		}
	}

	/**
	 * Creates a new template from an existing one with a target version and flags, using
	 * ANTemplateCreateFromANTemplate. The source is null-checked before its handle is used.
	 */
	private static HNObject create(ANTemplate anTemplate, NVersion version, int flags) {
		if (anTemplate == null) {
			throw new NullPointerException("anTemplate");
		}
		HNObjectByReference rhTemplate = new HNObjectByReference();
		NResult.check(ANTemplateCreateFromANTemplate(anTemplate.getHandle(), version.getValue(), flags, rhTemplate));
		return rhTemplate.getValue();
	}

	/**
	 * Public constructors differ only in which create helper they call and which defaults they
	 * fill in. Omitted flags become 0, and every result is wrapped with claimHandle true.
	 */
	public ANTemplate(NVersion version, ANValidationLevel validationLevel) {
		this(create(version, validationLevel, 0), true);
	}

	public ANTemplate(NVersion version, ANValidationLevel validationLevel, int flags) {
		this(create(version, validationLevel, flags), true);
	}

	public ANTemplate() {
		this(create(0), true);
	}

	public ANTemplate(int flags) {
		this(create(flags), true);
	}

	public ANTemplate(NVersion version) {
		this(create(version, 0), true);
	}

	public ANTemplate(NVersion version, int flags) {
		this(create(version, flags), true);
	}

	public ANTemplate(NVersion version, String tot, String dai, String ori, String tcn, int flags) {
		this(create(version, tot, dai, ori, tcn, flags), true);
	}

	public ANTemplate(NVersion version, String tot, String dai, String ori, String tcn) {
		this(create(version, tot, dai, ori, tcn, 0), true);
	}

	public ANTemplate(String tot, String dai, String ori, String tcn, int flags) {
		this(create(tot, dai, ori, tcn, flags), true);
	}

	public ANTemplate(String tot, String dai, String ori, String tcn) {
		this(create(tot, dai, ori, tcn, 0), true);
	}

	/**
	 * File and stream constructors that take a validation level but no encoding use
	 * BDIFEncodingType.TRADITIONAL.
	 */
	public ANTemplate(String fileName, ANValidationLevel validationLevel, int flags) throws IOException {
		this(create(fileName, validationLevel, BDIFEncodingType.TRADITIONAL, flags), true);
	}

	public ANTemplate(String fileName, ANValidationLevel validationLevel) throws IOException {
		this(create(fileName, validationLevel, BDIFEncodingType.TRADITIONAL, 0), true);
	}

	public ANTemplate(String fileName, ANValidationLevel validationLevel, BDIFEncodingType encodingType, int flags)
			throws IOException {
		this(create(fileName, validationLevel, encodingType, flags), true);
	}

	public ANTemplate(String fileName, ANValidationLevel validationLevel, BDIFEncodingType encodingType) throws IOException {
		this(create(fileName, validationLevel, encodingType, 0), true);
	}

	/**
	 * Reads from the ByteBuffer's current position and advances that position past the consumed
	 * bytes.
	 */
	public ANTemplate(ByteBuffer buffer, ANValidationLevel validationLevel) {
		this(create(buffer, validationLevel), true);
	}

	public ANTemplate(NBuffer buffer, ANValidationLevel validationLevel, int flags) {
		this(create(buffer, validationLevel, flags), true);
	}

	public ANTemplate(NBuffer buffer, ANValidationLevel validationLevel) {
		this(create(buffer, validationLevel, 0), true);
	}

	public ANTemplate(NBuffer buffer, ANValidationLevel validationLevel, BDIFEncodingType encodingType, int flags) {
		this(create(buffer, validationLevel, encodingType, flags), true);
	}

	public ANTemplate(NBuffer buffer, ANValidationLevel validationLevel, BDIFEncodingType encodingType) {
		this(create(buffer, validationLevel, encodingType, 0), true);
	}

	public ANTemplate(NStream stream, ANValidationLevel validationLevel, int flags) throws IOException {
		this(create(stream, validationLevel, BDIFEncodingType.TRADITIONAL, flags), true);
	}

	public ANTemplate(NStream stream, ANValidationLevel validationLevel) throws IOException {
		this(create(stream, validationLevel, BDIFEncodingType.TRADITIONAL, 0), true);
	}

	public ANTemplate(NStream stream, ANValidationLevel validationLevel, BDIFEncodingType encodingType, int flags)
			throws IOException {
		this(create(stream, validationLevel, encodingType, flags), true);
	}

	public ANTemplate(NStream stream, ANValidationLevel validationLevel, BDIFEncodingType encodingType) throws IOException {
		this(create(stream, validationLevel, encodingType, 0), true);
	}

	/**
	 * ByteBuffer, stream, file and NBuffer constructors without a validation level go through the
	 * Ex2 helpers.
	 */
	public ANTemplate(ByteBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public ANTemplate(ByteBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public ANTemplate(NStream stream, int flags) {
		this(create(stream, flags), true);
	}

	public ANTemplate(NStream stream) {
		this(create(stream, 0), true);
	}

	public ANTemplate(String fileName, int flags) {
		this(create(fileName, flags), true);
	}

	public ANTemplate(String fileName) {
		this(create(fileName, 0), true);
	}

	public ANTemplate(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public ANTemplate(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	/**
	 * The versioned NTemplate constructors pass type9RecordFmtStd through to the native
	 * conversion. Omitting flags passes 0.
	 */
	public ANTemplate(NVersion version, String tot, String dai, String ori, String tcn, boolean type9RecordFmtStd,
			NTemplate nTemplate, int flags) {
		this(create(version, tot, dai, ori, tcn, type9RecordFmtStd, nTemplate, flags), true);
	}

	public ANTemplate(NVersion version, String tot, String dai, String ori, String tcn, boolean type9RecordFmtStd,
			NTemplate nTemplate) {
		this(create(version, tot, dai, ori, tcn, type9RecordFmtStd, nTemplate, 0), true);
	}

	public ANTemplate(NVersion version, String tot, String dai, String ori, String tcn, FMRecord fmRecord, int flags) {
		this(create(version, tot, dai, ori, tcn, fmRecord, flags), true);
	}

	public ANTemplate(NVersion version, String tot, String dai, String ori, String tcn, FMRecord fmRecord) {
		this(create(version, tot, dai, ori, tcn, fmRecord, 0), true);
	}

	/**
	 * Builds a new template from an existing one at the given version. The shorter overload passes
	 * flags 0.
	 */
	public ANTemplate(ANTemplate anTemplate, NVersion version, int flags) {
		this(create(anTemplate, version, flags), true);
	}

	public ANTemplate(ANTemplate anTemplate, NVersion version) {
		this(create(anTemplate, version, 0), true);
	}

	/**
	 * Single point where a handle becomes an ANTemplate. claimHandle is true from the public
	 * constructors and false from the NTypeMap factory; the records field is initialized right
	 * after super returns.
	 */
	private ANTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * File saves default to BDIFEncodingType.TRADITIONAL and flags 0. All file overloads end in
	 * the four-argument save.
	 */
	public void save(String fileName) throws IOException {
		save(fileName, BDIFEncodingType.TRADITIONAL, 0);
	}

	public void save(String fileName, int flags) throws IOException {
		save(fileName, BDIFEncodingType.TRADITIONAL, flags);
	}

	public void save(String fileName, BDIFEncodingType encodingType) throws IOException {
		save(fileName, encodingType, 0);
	}

	/**
	 * The file name is wrapped as a native string and disposed after the call. The status uses the
	 * same unchecked, IO, all chain as stream loading, so I/O problems can surface as IOException.
	 */
	public void save(String fileName, BDIFEncodingType encodingType, int flags) throws IOException {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(ANTemplateSaveToFileExN(getHandle(), hFileName.getHandle(),
					encodingType.getValue(), flags))));
		} finally {
			hFileName.dispose();
		}
	}

	public NBuffer save(BDIFEncodingType encodingType) {
		return save(encodingType, 0);
	}

	/**
	 * Serializes into a native buffer whose handle the returned NBuffer takes over. If wrapping
	 * throws, unref releases the buffer handle instead.
	 */
	public NBuffer save(BDIFEncodingType encodingType, int flags) {
		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(ANTemplateSaveToMemoryN(getHandle(), encodingType.getValue(), flags, rhBuffer));
		HNObject hValue = rhBuffer.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Converts the template to an NTemplate through native code and takes over the returned
	 * handle. The no-argument overload passes flags 0.
	 */
	public NTemplate toNTemplate(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateToNTemplate(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NTemplate value = fromHandle(hValue, NTemplate.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NTemplate toNTemplate() {
		return toNTemplate(0);
	}

	/**
	 * Asks the native template for a validity result on each call and caches nothing in Java.
	 * isValidated below is a separate native query.
	 */
	public boolean checkValidity() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(ANTemplateCheckValidity(getHandle(), rValue));
		return rValue.getValue();
	}

	public ANValidationLevel getValidationLevel() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANTemplateGetValidationLevel(getHandle(), rValue));
		// The native int is mapped back to an ANValidationLevel through ANValidationLevel.get.
		return ANValidationLevel.get(rValue.getValue());
	}

	public boolean isValidated() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(ANTemplateIsValidated(getHandle(), rValue));
		return rValue.getValue();
	}

	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(ANTemplateGetVersion(getHandle(), rValue));
		// Builds a new NVersion from the native short on every call, so repeated calls return
		// distinct objects.
		return new NVersion(rValue.getValue());
	}

	public void setVersion(NVersion value) {
		// Passes the version as its short value. The result is checked like every other native
		// call.
		NResult.check(ANTemplateSetVersion(getHandle(), value.getValue()));
	}

	/**
	 * Field initializers run right after super(handle, claimHandle) returns, even though this
	 * field appears last in the file. The collection therefore exists before any constructor body
	 * or caller can use it, and it reads the owner's handle lazily on each call.
	 */
	private RecordCollection records = new RecordCollection(this);

	/**
	 * Returns the same collection instance on every call. Changes made through it act on the
	 * native template directly.
	 */
	public RecordCollection getRecords() {
		return records;
	}

}
