package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.CBEFFTimeIntervalData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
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
import com.pelnenor.smartcards.BERTLV;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;

/**
 * Implements <b>CBEFF_RECORD in Neurotechnology Biometric SDK</b>.
 * <p> See Also <uml> <class>CBEFFRecord</class> <class>BERTLV</class> <class>NExpandableObject</class> </uml> </p>
 *
 */
public final class CBEFFRecord extends NExpandableObject {

	/**
	 * Patron format identifiers. They are passed as patronFormat or headerPatronFormat to the
	 * constructors and reported back by getPatronFormat.
	 */
	public static final int PATRON_FORMAT_INCITS_TC_M1_BIOMETRICS_A = 0x001B0001;
	public static final int PATRON_FORMAT_INCITS_TC_M1_BIOMETRICS_B = 0x001B0002;
	public static final int PATRON_FORMAT_NIST_D = 0x000F0001;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_SIMPLE_BYTE_ORIENTED = 0x01010002;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_PRESENCE_BYTE_ORIENTED = 0x01010003;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_TLV_ENCODED = 0x01010005;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_COMPLEX = 0x01010006;
	public static final int PATRON_FORMAT_ISO_IEC_JTC_1_SC_37_BIOMETRICS_COMPLEX_WITH_ADD_ELEM = 0x0101000A;

	/**
	 * Each flag is a single distinct bit, so flags can be OR'ed together into the flags argument
	 * of the constructors and toBERTLV. A value of 0 sets none of them.
	 */
	public static final int FLAG_SKIP_DEFAULT_VALUES = 0x00100000;
	public static final int FLAG_TLV_USE_FOR_ON_CARD_MATCHING = 0x00010000;
	public static final int FLAG_TLV_ALLOW_NON_BER_TLV_BDB_DATA = 0x00020000;
	public static final int FLAG_USE_CONFIGURATION_DATA = 0x00040000;

	public static final String PDDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_ALGORITHM_REFERENCE = "AlgorithmReference";
	public static final String PDDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_REFERENCE_DATA_QUALIFIER = "ReferenceDataQualifier";
	public static final String PDDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_BIOMETRIC_ALGORITHM_PARAMETERS = "BiometricAlgorithmParameters";

	public static final String ADDE_ISO_IEC_JTC_1SC_37_TLV_ENCODED_BIOMETRIC_CONFIGURATION_DATA = "ConfigurationData";

	static {
		// Binds every private static native method of this class to the biometrics library. It
		// runs in the static initializer, so the binding exists before the first native call,
		// including the type lookup registered just below.
		Native.register(CBEFFRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Registers how to obtain the native type and how to wrap a bare handle, so handles the
		// native side hands back are turned into CBEFFRecord objects. The listed enum classes are
		// registered in the same call.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return CbeffRecordTypeOf(rhValue);
			}
		}, CBEFFRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// Handles wrapped through this path are passed with claimHandle false. The public
				// constructors pass true for the handles they have just created.
				return new CBEFFRecord(handle, false);
			}
		},
		CBEFFIntegrityOptions.class, CBEFFBiometricType.class, CBEFFBiometricSubType.class, CBEFFPurpose.class,
		CBEFFProcessedLevel.class, CBEFFTimeInterval.class);
	}

	private static native int CbeffRecordGetRecordCount(HNObject handle, IntByReference rCount);

	private static native int CbeffRecordGetRecord(HNObject handle, int index, HNObjectByReference rhRecord);

	private static native int CbeffRecordGetRecords(HNObject handle, PointerByReference rarhRecords,
			IntByReference rCount);

	private static native int CbeffRecordSetRecord(HNObject handle, int index, HNObject hRecord);

	private static native int CbeffRecordAddRecord(HNObject handle, HNObject hRecord, IntByReference rIndex);

	private static native int CbeffRecordInsertRecord(HNObject handle, int index, HNObject hRecord);

	private static native int CbeffRecordRemoveRecordAt(HNObject handle, int index);

	private static native int CbeffRecordClearRecords(HNObject handle);

	private static native int CbeffRecordTypeOf(HNObjectByReference rhValue);

	private static native int CbeffRecordCreate(int patronFormat, HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromStreamEx(HNObject hStream, int headerPatronFormat, int flags, HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromMemoryNEx(HNObject hBuffer, int patronFormat, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromDataNEx(int bdbFormat, HNObject hBuffer, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromIIRecordEx(HNObject hIIRecord, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromFCRecordEx(HNObject hFCRecord, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromFIRecordEx(HNObject hFIRecord, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromFMRecordEx(HNObject hFMRecord, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromFMCRecord(HNObject hFMCRecord, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromANTemplateEx(HNObject hANTemplate, int patronFormat, int flags,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordCreateFromANRecord(HNObject hANRecord, int patronFormat,
			HNObjectByReference rhRecord);

	private static native int CbeffRecordGetPatronFormat(HNObject handle, IntByReference pValue);

	private static native int CbeffRecordGetEncryption(HNObject handle, BooleanByReference pValue);

	private static native int CbeffRecordSetEncryption(HNObject handle, boolean value);

	private static native int CbeffRecordGetIntegrity(HNObject handle, BooleanByReference pValue);

	private static native int CbeffRecordSetIntegrity(HNObject handle, boolean value);

	private static native int CbeffRecordGetIntegrityOptions(HNObject handle, IntByReference pValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetIntegrityOptions(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetBdbFormat(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordSetBdbFormat(HNObject handle, int value);

	private static native int CbeffRecordGetBdbBuffer(HNObject handle, HNObjectByReference rhValue);

	private static native int CbeffRecordSetBdbBuffer(HNObject handle, HNObject hValue);

	private static native int CbeffRecordGetBiometricType(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordSetBiometricType(HNObject handle, int value);

	private static native int CbeffRecordGetBiometricSubType(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordSetBiometricSubType(HNObject handle, int value);

	private static native int CbeffRecordGetChallengeResponse(HNObject handle, HNObjectByReference rhValue);

	private static native int CbeffRecordSetChallengeResponse(HNObject handle, HNObject hValue);

	private static native int CbeffRecordGetBdbCreationDate(HNObject handle, LongByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetBdbCreationDate(HNObject handle, LongByReference rValue);

	private static native int CbeffRecordGetBdbIndex(HNObject handle, HNObjectByReference rhValue);

	private static native int CbeffRecordSetBdbIndex(HNObject handle, HNObject hValue);

	private static native int CbeffRecordGetProduct(HNObject handle, IntByReference rValue, BooleanByReference hasValue);

	private static native int CbeffRecordSetProduct(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetCaptureDevice(HNObject handle, IntByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetCaptureDevice(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetFeatureExtractionAlgorithm(HNObject handle, IntByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetFeatureExtractionAlgorithm(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetComparisonAlgorithm(HNObject handle, IntByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetComparisonAlgorithm(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetQualityAlgorithm(HNObject handle, IntByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetQualityAlgorithm(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetCompressionAlgorithm(HNObject handle, IntByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetCompressionAlgorithm(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetProcessedLevel(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordSetProcessedLevel(HNObject handle, int value);

	private static native int CbeffRecordGetPurpose(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordSetPurpose(HNObject handle, int value);

	private static native int CbeffRecordGetQuality(HNObject handle, ByteByReference rValue, BooleanByReference hasValue);

	private static native int CbeffRecordSetQuality(HNObject handle, ByteByReference rValue);

	private static native int CbeffRecordGetBdbValidityPeriod(HNObject handle, CBEFFTimeIntervalData data,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetBdbValidityPeriod(HNObject handle, CBEFFTimeIntervalData data);

	private static native int CbeffRecordGetBirCreationDate(HNObject handle, LongByReference rValue,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetBirCreationDate(HNObject handle, LongByReference rValue);

	private static native int CbeffRecordGetCreator(HNObject handle, HNStringByReference rValue);

	private static native int CbeffRecordSetCreator(HNObject handle, HNString hValue);

	private static native int CbeffRecordGetBirIndex(HNObject handle, HNObjectByReference rhValue);

	private static native int CbeffRecordSetBirIndex(HNObject handle, HNObject hValue);

	private static native int CbeffRecordGetPayload(HNObject handle, HNObjectByReference rhValue);

	private static native int CbeffRecordSetPayload(HNObject handle, HNObject hValue);

	private static native int CbeffRecordGetBirValidityPeriod(HNObject handle, CBEFFTimeIntervalData data,
			BooleanByReference hasValue);

	private static native int CbeffRecordSetBirValidityPeriod(HNObject handle, CBEFFTimeIntervalData data);

	private static native int CbeffRecordGetCbeffVersion(HNObject handle, ByteByReference rValue);

	private static native int CbeffRecordGetPatronHeaderVersion(HNObject handle, ByteByReference rValue);

	private static native int CbeffRecordGetSbFormat(HNObject handle, IntByReference rValue, BooleanByReference hasValue);

	private static native int CbeffRecordSetSbFormat(HNObject handle, IntByReference rValue);

	private static native int CbeffRecordGetSbBuffer(HNObject handle, HNObjectByReference rhValue);

	private static native int CbeffRecordSetSbBuffer(HNObject handle, HNObject hValue);

	private static native int CbeffRecordToBerTlv(HNObject handle, int flags, HNObjectByReference rhValue);

	/**
	 * Returns native type of this class.
	 * @return native type of this class.
	 */
	public static NType nativeTypeOf() {
		// Asks the native side for this class's type object and wraps it as an NType.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership has passed to the wrapper, so clearing the local keeps the finally block
			// from releasing a handle the wrapper now holds. If fromHandle throws, hValue is still
			// set and unref releases it, so nothing leaks.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Implements methods to manipulate with nested CBEFFRecord records.
	 */
	public static final class RecordCollection extends NObjectCollection<CBEFFRecord> {

		/**
		 * Maps an owning record to its nested-record collection.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public Object transform(NObject target) {
				return ((CBEFFRecord)target).getRecords();
			}

		}

		/**
		 * The owner is the record whose nested records this collection exposes.
		 */
		RecordCollection(CBEFFRecord owner) {
			super(CBEFFRecord.class, owner);
		}

		/**
		 * Inserting at an index, removing by value, capacity, range removal, change notifications
		 * and this index-filling bulk read all throw UnsupportedOperationException. Callers are
		 * limited to get, set, append, remove at an index, size and clear.
		 */
		@Override
		protected int getAllNative(HNObject handle, NObjectArray<CBEFFRecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference hValue) {
			return CbeffRecordGetRecord(handle, index, hValue);
		}

		/**
		 * Bulk reads use this variant, where the native side supplies both the array and its
		 * count. supportsGetAllOut returning true is what selects it over getAllNative.
		 */
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return CbeffRecordGetRecords(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return CbeffRecordSetRecord(handle, index, hValue);
		}

		/**
		 * Appends to the end; the native call reports through rIndex the index the record
		 * received.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return CbeffRecordAddRecord(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return CbeffRecordGetRecordCount(handle, rValue);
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
			return CbeffRecordRemoveRecordAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return CbeffRecordClearRecords(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Must stay true, since getAllNative only throws and would otherwise be the bulk-read
		 * path.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}
	}

	/**
	 * Created once per wrapper with this record as owner, so getRecords always returns the same
	 * collection instance.
	 */
	private final RecordCollection records = new RecordCollection(this);

	/**
	 * claimHandle tells the base class whether this wrapper takes over the handle. All public
	 * constructors below pass true for a handle created on the spot.
	 */
	private CBEFFRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates an empty record of the given patron format.
	 */
	public CBEFFRecord(int patronFormat) {
		this(create(patronFormat), true);
	}

	/**
	 * The overloads without a flags argument pass 0, meaning no flags.
	 */
	public CBEFFRecord(NStream stream, int headerPatronFormat) throws IOException {
		this(create(stream, headerPatronFormat, 0), true);
	}

	public CBEFFRecord(NStream stream, int headerPatronFormat, int flags) throws IOException {
		this(create(stream, headerPatronFormat, flags), true);
	}

	public CBEFFRecord(NBuffer buffer, int patronFormat) {
		this(create(buffer, patronFormat, 0), true);
	}

	public CBEFFRecord(NBuffer buffer, int patronFormat, int flags) {
		this(create(buffer, patronFormat, flags), true);
	}

	public CBEFFRecord(int bdbFormat, NBuffer buffer, int patronFormat) {
		this(create(bdbFormat, buffer, patronFormat, 0), true);
	}

	public CBEFFRecord(int bdbFormat, NBuffer buffer, int patronFormat, int flags) {
		this(create(bdbFormat, buffer, patronFormat, flags), true);
	}

	public CBEFFRecord(IIRecord iiRecord, int patronFormat) {
		this(create(iiRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(IIRecord iiRecord, int patronFormat, int flags) {
		this(create(iiRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FCRecord fcRecord, int patronFormat) {
		this(create(fcRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FCRecord fcRecord, int patronFormat, int flags) {
		this(create(fcRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FIRecord fiRecord, int patronFormat) {
		this(create(fiRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FIRecord fiRecord, int patronFormat, int flags) {
		this(create(fiRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FMRecord fmRecord, int patronFormat) {
		this(create(fmRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FMRecord fmRecord, int patronFormat, int flags) {
		this(create(fmRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(FMCRecord fmcRecord, int patronFormat) {
		this(create(fmcRecord, patronFormat, 0), true);
	}

	public CBEFFRecord(FMCRecord fmcRecord, int patronFormat, int flags) {
		this(create(fmcRecord, patronFormat, flags), true);
	}

	public CBEFFRecord(ANTemplate anTemplate, int patronFormat) {
		this(create(anTemplate, patronFormat, 0), true);
	}

	public CBEFFRecord(ANTemplate anTemplate, int patronFormat, int flags) {
		this(create(anTemplate, patronFormat, flags), true);
	}

	public CBEFFRecord(ANRecord anRecord, int patronFormat) {
		this(create(anRecord, patronFormat), true);
	}

	/**
	 * Each create helper returns a freshly created handle. A nonzero native result makes
	 * NResult.check throw, so a failed creation never reaches the constructor.
	 */
	private static HNObject create(int patronFormat) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordCreate(patronFormat, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Null is rejected in Java with the parameter name as the message, before getHandle is called
	 * on it. The other helpers follow the same rule for their own parameters.
	 */
	private static HNObject create(NStream stream, int headerPatronFormat, int flags) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromStreamEx(stream.getHandle(), headerPatronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(NBuffer buffer, int patronFormat, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The buffer is parsed as a record whose header follows patronFormat.
		NResult.check(CbeffRecordCreateFromMemoryNEx(buffer.getHandle(), patronFormat, flags, rSize, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(int bdbFormat, NBuffer buffer, int patronFormat, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		// Unlike the buffer constructor above, here the buffer is wrapped as BDB data of bdbFormat
		// rather than parsed as a whole record.
		NResult.check(CbeffRecordCreateFromDataNEx(bdbFormat, buffer.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(IIRecord iiRecord, int patronFormat, int flags) {
		if (iiRecord == null) {
			throw new NullPointerException("iiRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromIIRecordEx(iiRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(FCRecord fcRecord, int patronFormat, int flags) {
		if (fcRecord == null) {
			throw new NullPointerException("fcRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFCRecordEx(fcRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(FIRecord fiRecord, int patronFormat, int flags) {
		if (fiRecord == null) {
			throw new NullPointerException("fiRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFIRecordEx(fiRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(FMRecord fmRecord, int patronFormat, int flags) {
		if (fmRecord == null) {
			throw new NullPointerException("fmRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFMRecordEx(fmRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(FMCRecord fmcRecord, int patronFormat, int flags) {
		if (fmcRecord == null) {
			throw new NullPointerException("fmcRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromFMCRecord(fmcRecord.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	private static HNObject create(ANTemplate anTemplate, int patronFormat, int flags) {
		if (anTemplate == null) {
			throw new NullPointerException("anTemplate");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromANTemplateEx(anTemplate.getHandle(), patronFormat, flags, rhRecord));
		return rhRecord.getValue();
	}

	/**
	 * The ANRecord source is the only one without a flags argument.
	 */
	private static HNObject create(ANRecord anRecord, int patronFormat) {
		if (anRecord == null) {
			throw new NullPointerException("anRecord");
		}
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(CbeffRecordCreateFromANRecord(anRecord.getHandle(), patronFormat, rhRecord));
		return rhRecord.getValue();
	}

	public BERTLV toBERTLV() {
		// Encodes with no flags set.
		return toBERTLV(0);
	}

	public BERTLV toBERTLV(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordToBerTlv(getHandle(), flags, rhValue));
		HNObject hDataObject = rhValue.getValue();
		try {
			BERTLV dataObject = fromHandle(hDataObject, BERTLV.class);
			// Same hand-off as in nativeTypeOf: the local is cleared only after wrapping succeeds,
			// so unref in finally runs only on failure.
			hDataObject = null;
			return dataObject;
		} finally {
			unref(hDataObject);
		}
	}

	@Override
	public CBEFFRecord getOwner() {
		// The cast holds only when the owner is a CBEFFRecord. A null owner passes through as
		// null, since casting null never throws.
		return (CBEFFRecord)super.getOwner();
	}

	/**
	 * Gets patron format of the CBEFF record
	 * @return patron format of the CBEFF record.
	 */
	public int getPatronFormat() {
		IntByReference pValue = new IntByReference();
		NResult.check(CbeffRecordGetPatronFormat(getHandle(), pValue));
		return pValue.getValue();
	}

	/**
	 * Indicates whether biometric data in CbeffRecord is encrypted.
	 * @return whether biometric data in CbeffRecord is encrypted
	 */
	public boolean isEncryption() {
		BooleanByReference pValue = new BooleanByReference();
		NResult.check(CbeffRecordGetEncryption(getHandle(), pValue));
		return pValue.getValue();
	}

	/**
	 * Set to true if biometric data in CbeffRecord is encrypted.
	 * @param value set to true if biometric data in CbeffRecord is encrypted
	 */
	public void setEncryption(boolean value) {
		NResult.check(CbeffRecordSetEncryption(getHandle(), value));
	}

	/**
	 * Indicates whether biometric data in CbeffRecord contains signed data.
	 * @return whether biometric data in CbeffRecord is signed
	 */
	public boolean isIntegrity() {
		BooleanByReference pValue = new BooleanByReference();
		NResult.check(CbeffRecordGetIntegrity(getHandle(), pValue));
		return pValue.getValue();
	}

	/**
	 * Set to true if biometric data in CbeffRecord is signed.
	 * @param value True if biometric data in CbeffRecord is signed.
	 */
	public void setIntegrity(boolean value) {
		NResult.check(CbeffRecordSetIntegrity(getHandle(), value));
	}

	/**
	 * Gets integrity options if data in CbeffRecord contains signed data.
	 * @return CBEFFIntegrityOptions if present or null if not present
	 */
	public CBEFFIntegrityOptions getIntegrityOptions() {
		IntByReference pValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		// hasValue separates an absent field from a stored one. An absent field yields null rather
		// than some default option.
		NResult.check(CbeffRecordGetIntegrityOptions(getHandle(), pValue, hasValue));
		return hasValue.getValue() ? CBEFFIntegrityOptions.get(pValue.getValue()) : null;
	}

	/**
	 * Sets integrity options for CbeffRecord.
	 * @param value CbeffIntegrityOptions
	 */
	public void setIntegrityOptions(CBEFFIntegrityOptions value) {
		// Null is sent as a null pointer, the counterpart of the getter returning null when
		// hasValue is false.
		IntByReference rValue = value == null ? null : new IntByReference(value.getValue());
		NResult.check(CbeffRecordSetIntegrityOptions(getHandle(), rValue));
	}

	/**
	 * Gets BDB format.
	 * @return BDB format
	 */
	public int getBdbFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetBdbFormat(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets BDB format.
	 * @param value BDB format
	 */
	public void setBdbFormat(int value) {
		NResult.check(CbeffRecordSetBdbFormat(getHandle(), value));
	}

	/**
	 * Gets buffer containing data associated with CBEFFRecord in Biometric data format.
	 * @return NBuffer containing data associated with CBEFFRecord in Biometric data format.
	 */
	public NBuffer getBdbBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetBdbBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set and the finally block releases the handle.
			// Otherwise ownership has moved to the returned NBuffer.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets buffer containing data associated with CBEFFRecord in Biometric data format.
	 * @param value NBuffer containing data associated with CBEFFRecord in Biometric data format.
	 */
	public void setBdbBuffer(NBuffer value) {
		// Null is rejected here, so this setter cannot be used to pass an absent buffer.
		if (value == null) throw new NullPointerException("buffer");
		NResult.check(CbeffRecordSetBdbBuffer(getHandle(), value.getHandle()));
	}

	/**
	 * Gets the biometric type of data associated with CBEFFRecord.
	 * @return CbeffBiometricType of data associated with CBEFFRecord
	 */
	public EnumSet<CBEFFBiometricType> getBiometricType() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetBiometricType(getHandle(), rValue));
		// getSet decodes the single native int into a set of biometric types.
		return CBEFFBiometricType.getSet(rValue.getValue());
	}

	/**
	 * Sets the biometric type of data associated with CBEFFRecord.
	 * @param value CbeffBiometricType of data associated with CBEFFRecord
	 */
	public void setBiometricType(EnumSet<CBEFFBiometricType> value) {
		// An empty set is accepted and folded into an int by NTypes.getValue. Only null is
		// rejected.
		if (value == null) throw new NullPointerException("biometricType");
		NResult.check(CbeffRecordSetBiometricType(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Gets biometric subtype of data associated with CBEFFRecord.
	 * @return CbeffBiometricSubType of data associated with CBEFFRecord
	 */
	public CBEFFBiometricSubType getBiometricSubType() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetBiometricSubType(getHandle(), rValue));
		// The native int is mapped back to a single subtype constant.
		return CBEFFBiometricSubType.get(rValue.getValue());
	}

	/**
	 * Sets biometric subtype of data associated with CBEFFRecord.
	 * @param value CbeffBiometricSubType of data associated with CBEFFRecord
	 */
	public void setBiometricSubType(CBEFFBiometricSubType value) {
		// Null is rejected before value.getValue() would be reached.
		if (value == null) throw new NullPointerException("biometricSubType");
		NResult.check(CbeffRecordSetBiometricSubType(getHandle(), value.getValue()));
	}

	/**
	 * Gets buffer containing challenge/response data.
	 * @return Buffer containing challenge/response data.
	 */
	public NBuffer getChallengeResponse() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetChallengeResponse(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets buffer containing challenge/response data.
	 * @param value buffer containing challenge response data
	 */
	public void setChallengeResponse(NBuffer value) {
		if (value == null) throw new NullPointerException("buffer");
		NResult.check(CbeffRecordSetChallengeResponse(getHandle(), value.getHandle()));
	}

	/**
	 * Gets BDB creation date.
	 * @return BDB creation date or null if not present.
	 */
	public Date getBdbCreationDate() {
		LongByReference value = new LongByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetBdbCreationDate(getHandle(), value, hasValue));
		// An absent date is returned as null. The stored long is converted with the same false
		// argument the setter uses, so a set date reads back through the matching conversion.
		return hasValue.getValue() ? NTypes.toDate(value.getValue(), false) : null;
	}

	/**
	 * Sets BDB creation date.
	 * @param value BDB creation date or null.
	 */
	public void setBdbCreationDate(Date value) {
		// Null is sent as a null pointer, the counterpart of the getter returning null.
		LongByReference rValue = value == null ? null : new LongByReference(NTypes.toNativeDate(value, false));
		NResult.check(CbeffRecordSetBdbCreationDate(getHandle(), rValue));
	}

	/**
	 * Gets biometric data format index.
	 * @return Buffer containing biometric data format index.
	 */
	public NBuffer getBdbIndex() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetBdbIndex(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets biometric data format index.
	 * @param value Buffer containing biometric data format index.
	 */
	public void setBdbIndex(NBuffer value) {
		if (value == null) throw new NullPointerException("buffer");
		NResult.check(CbeffRecordSetBdbIndex(getHandle(), value.getHandle()));
	}

	/**
	 * Gets the Product owner of the BDB (generating service layer entity).
	 * @return The Product Owner of the BDB (Product, biometric technology development).
	 */
	public Integer getProduct() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetProduct(getHandle(), rValue, hasValue));
		// Presence comes from hasValue, not from the number, so a stored 0 is returned as 0 and
		// only an absent field gives null.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets the Product owner of the BDB (generating service layer entity).
	 * @param value The Product owner of the BDB (generating service layer entity).
	 */
	public void setProduct(Integer value) {
		// Unboxing happens only for non-null values. Null becomes a null pointer rather than
		// throwing.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetProduct(getHandle(), rValue));
	}

	/**
	 * Gets the Product code of the capturing device.
	 * @return The Product code of the capturing device.
	 */
	public Integer getCaptureDevice() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetCaptureDevice(getHandle(), rValue, hasValue));
		// Same presence rule as getProduct: null only when hasValue is false.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets the product code of the capturing device.
	 * @param value  The Product code of the capturing device.
	 */
	public void setCaptureDevice(Integer value) {
		// Same null-to-null-pointer rule as setProduct.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetCaptureDevice(getHandle(), rValue));
	}

	/**
	 * Gets the product code of the feature extraction algorithm.
	 * @return The Product code of the feature extraction algorithm.
	 */
	public Integer getFeatureExtractionAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetFeatureExtractionAlgorithm(getHandle(), rValue, hasValue));
		// A stored 0 is returned as 0; null means the field is absent.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets the product code of the feature extraction algorithm.
	 * @param value  The Product code of the feature extraction algorithm.
	 */
	public void setFeatureExtractionAlgorithm(Integer value) {
		// Same null-to-null-pointer rule as setProduct.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetFeatureExtractionAlgorithm(getHandle(), rValue));
	}

	/**
	 * Gets the product code of the matching/comparison algorithm.
	 * @return The Product code of the matching/comparison algorithm.
	 */
	public Integer getComparisonAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetComparisonAlgorithm(getHandle(), rValue, hasValue));
		// A stored 0 is returned as 0; null means the field is absent.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets the product code of the matching/comparison algorithm.
	 * @param value The Product code of the matching/comparison algorithm.
	 */
	public void setComparisonAlgorithm(Integer value) {
		// Same null-to-null-pointer rule as setProduct.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetComparisonAlgorithm(getHandle(), rValue));
	}

	/**
	 * Gets the product code of the quality algorithm.
	 * @return The product code of the quality algorithm.
	 */
	public Integer getQualityAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetQualityAlgorithm(getHandle(), rValue, hasValue));
		// A stored 0 is returned as 0; null means the field is absent.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets the product code of the quality algorithm.
	 * @param value The Product code of the quality algorithm.
	 */
	public void setQualityAlgorithm(Integer value) {
		// Same null-to-null-pointer rule as setProduct.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetQualityAlgorithm(getHandle(), rValue));
	}

	/**
	 * Gets a code of algorithm used to compress or decompress BDB.
	 * @return Algorithm code.
	 */
	public Integer getCompressionAlgorithm() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetCompressionAlgorithm(getHandle(), rValue, hasValue));
		// A stored 0 is returned as 0; null means the field is absent.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets a code of algorithm used to compress or decompress BDB.
	 * @param value Algorithm code.
	 */
	public void setCompressionAlgorithm(Integer value) {
		// Same null-to-null-pointer rule as setProduct.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetCompressionAlgorithm(getHandle(), rValue));
	}

	/**
	 * Gets the level of CBEFF processing on the associated BDB.
	 * @return Level of CBEFF processing.
	 */
	public CBEFFProcessedLevel getProcessedLevel() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetProcessedLevel(getHandle(), rValue));
		// The native int is mapped back to a processed-level constant.
		return CBEFFProcessedLevel.get(rValue.getValue());
	}

	/**
	 * Sets the level of CBEFF processing on the associated BDB.
	 * @param value Level of CBEFF processing.
	 */
	public void setProcessedLevel(CBEFFProcessedLevel value) {
		// A null value throws NullPointerException from getValue before native code is reached.
		NResult.check(CbeffRecordSetProcessedLevel(getHandle(), value.getValue()));
	}

	/**
	 * Gets expected use of biometric data in action.
	 * @return The expected use of biometric data in action.
	 */
	public CBEFFPurpose getPurpose() {
		IntByReference rValue = new IntByReference();
		NResult.check(CbeffRecordGetPurpose(getHandle(), rValue));
		// The native int is mapped back to a purpose constant.
		return CBEFFPurpose.get(rValue.getValue());
	}

	/**
	 * Sets expected use of biometric data in action.
	 * @param value Expected use of biometric data in action.
	 */
	public void setPurpose(CBEFFPurpose value) {
		// A null value throws NullPointerException from getValue before native code is reached.
		NResult.check(CbeffRecordSetPurpose(getHandle(), value.getValue()));
	}

	/**
	 * Gets quality rating reported by the CBEFF processing entity.
	 * @return The quality rating reported.
	 */
	public Short getQuality() {
		ByteByReference rValue = new ByteByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetQuality(getHandle(), rValue, hasValue));
		// Java bytes are signed, so masking with 255 restores the unsigned range 0..255. For
		// example, a stored 0xC8 reads as -56 and becomes 200.
		return hasValue.getValue() ? (short)(rValue.getValue() & 255) : null;
	}

	/**
	 * Sets quality rating in range [0..255] reported by the CBEFF processing entity.
	 * @param value The quality rating reported.
	 */
	public void setQuality(Short value) {
		// The range is enforced in Java because the narrowing cast below would otherwise wrap
		// silently: 256 would be stored as 0 and -1 as 255.
		if (value != null && (value < 0 || value > 255)) throw new IllegalArgumentException("quality must be in range [0..255].");
		// The cast keeps the low eight bits, so 200 is stored as byte -56 and getQuality reads it
		// back as 200.
		ByteByReference rValue = value == null ? null : new ByteByReference((byte)(value & 255));
		NResult.check(CbeffRecordSetQuality(getHandle(), rValue));
	}

	/**
	 * Gets validity period of the BDB record.
	 * @return Validity period.
	 */
	public CBEFFTimeInterval getBdbValidityPeriod() {
		CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
		try {
			BooleanByReference hasValue = new BooleanByReference();
			NResult.check(CbeffRecordGetBdbValidityPeriod(getHandle(), data, hasValue));
			// The return value is computed before the finally block runs, so getObject reads the
			// structure before dispose.
			return hasValue.getValue() ? data.getObject() : null;
		} finally {
			data.dispose();
		}
	}

	/**
	 * Sets validity period of the BDB record.
	 * @param value Validity period.
	 */
	public void setBdbValidityPeriod(CBEFFTimeInterval value) {
		if (value == null) {
			// A null interval goes through as a null structure pointer, and no structure is
			// allocated.
			NResult.check(CbeffRecordSetBdbValidityPeriod(getHandle(), null));
		} else {
			CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
			try {
				// Filling and the native call both sit inside try, so dispose runs even if
				// setObject, the call or the check throws.
				data.setObject(value);
				NResult.check(CbeffRecordSetBdbValidityPeriod(getHandle(), data));
			} finally {
				data.dispose();
			}
		}
	}

	/**
	 * Gets date and time of BIR creation.
	 * @return Date
	 */
	public Date getBirCreationDate() {
		LongByReference rValue = new LongByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetBirCreationDate(getHandle(), rValue, hasValue));
		// An absent date is returned as null. The conversion uses the same false argument as the
		// setter.
		return hasValue.getValue() ? NTypes.toDate(rValue.getValue(), false) : null;
	}

	/**
	 * Sets date and time of BIR creation.
	 * @param value Date
	 */
	public void setBirCreationDate(Date value) {
		// Null is sent as a null pointer, the counterpart of the getter returning null.
		LongByReference rValue = value == null ? null : new LongByReference(NTypes.toNativeDate(value, false));
		NResult.check(CbeffRecordSetBirCreationDate(getHandle(), rValue));
	}

	/**
	 * Gets BIR creator information.
	 * @return Information of who created BIR.
	 */
	public String getCreator() {
		HNStringByReference rValue = new HNStringByReference();
		NResult.check(CbeffRecordGetCreator(getHandle(), rValue));
		try {
			// The native string is freed in finally, so it is released even if the conversion
			// throws.
			return NTypes.toString(rValue.getValue());
		} finally {
			NTypes.free(rValue.getValue());
		}
	}

	/**
	 * Sets BIR creator information.
	 * @param value Information of who created BIR.
	 */
	public void setCreator(String value) {
		NStringWrapper hVendorValue = new NStringWrapper(value);
		try {
			// The wrapper's handle is passed as the native string for the creator.
			NResult.check(CbeffRecordSetCreator(getHandle(), hVendorValue.getHandle()));
		} finally {
			hVendorValue.dispose();
		}
	}

	/**
	 * Gets BIR tag.
	 * @return Buffer containing BIR tag.
	 */
	public NBuffer getBirIndex() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetBirIndex(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same hand-off as getBdbBuffer: unref runs only if wrapping fails.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets BIR tag.
	 * @param value Buffer containing BIR tag.
	 */
	public void setBirIndex(NBuffer value) {
		// Null is rejected here, so this setter cannot be used to pass an absent buffer.
		if (value == null) throw new NullPointerException("buffer");
		NResult.check(CbeffRecordSetBirIndex(getHandle(), value.getHandle()));
	}

	/**
	 * Gets an associated use area for optional proprietary information.
	 * @return Buffer containing proprietary information.
	 */
	public NBuffer getPayLoad() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetPayload(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets an associated use area for optional proprietary information.
	 * @param value Buffer containing proprietary information.
	 */
	public void setPayLoad(NBuffer value) {
		// Null is rejected here, so this setter cannot be used to pass an absent buffer.
		if (value == null) throw new NullPointerException("buffer");
		NResult.check(CbeffRecordSetPayload(getHandle(), value.getHandle()));
	}

	/**
	 * Gets validity period of BIR.
	 * @return Validity period of BIR.
	 */
	public CBEFFTimeInterval getBirValidityPeriod() {
		CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
		try {
			BooleanByReference hasValue = new BooleanByReference();
			NResult.check(CbeffRecordGetBirValidityPeriod(getHandle(), data, hasValue));
			// The return value is computed before the finally block runs, so getObject reads the
			// structure before dispose.
			return hasValue.getValue() ? data.getObject() : null;
		} finally {
			data.dispose();
		}
	}

	/**
	 * Sets validity period of BIR.
	 * @param value Validity period of BIR.
	 */
	public void setBirValidityPeriod(CBEFFTimeInterval value) {
		if (value == null) {
			// A null interval goes through as a null structure pointer, and no structure is
			// allocated.
			NResult.check(CbeffRecordSetBirValidityPeriod(getHandle(), null));
		} else {
			CBEFFTimeIntervalData data = new CBEFFTimeIntervalData();
			try {
				// Filling and the native call both sit inside try, so dispose runs even if
				// setObject, the call or the check throws.
				data.setObject(value);
				NResult.check(CbeffRecordSetBirValidityPeriod(getHandle(), data));
			} finally {
				data.dispose();
			}
		}
	}

	/**
	 * Indicates biometric data in CbeffRecord was encoded with CBEFF version.
	 * @return CBEFF version
	 */
	public short getCbeffVersion() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(CbeffRecordGetCbeffVersion(getHandle(), rValue));
		// Same unsigned widening as getQuality: a byte 0x80 reads as -128 and becomes 128.
		return (short)(rValue.getValue() & 255);
	}

	/**
	 * Indicates biometric data in CbeffRecord was encoded with CBEFF patron header version.
	 * @return CBEFF patron header version
	 */
	public short getPatronHeaderVersion() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(CbeffRecordGetPatronHeaderVersion(getHandle(), rValue));
		// Same unsigned widening as getQuality: a byte 0xFF reads as -1 and becomes 255.
		return (short)(rValue.getValue() & 255);
	}

	/**
	 * Gets security block data format identifier.
	 * @return Security block data format identifier.
	 */
	public Integer getSbFormat() {
		IntByReference rValue = new IntByReference();
		BooleanByReference hasValue = new BooleanByReference();
		NResult.check(CbeffRecordGetSbFormat(getHandle(), rValue, hasValue));
		// A stored 0 is returned as 0; null means no security block format is set.
		return hasValue.getValue() ? rValue.getValue() : null;
	}

	/**
	 * Sets security block data format identifier.
	 * @param value Security block data format identifier.
	 */
	public void setSbFormat(Integer value) {
		// Same null-to-null-pointer rule as setProduct.
		IntByReference rValue = value == null ? null : new IntByReference(value);
		NResult.check(CbeffRecordSetSbFormat(getHandle(), rValue));
	}

	/**
	 * Gets buffer containing security block data.
	 * @return Security block data.
	 */
	public NBuffer getSbBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffRecordGetSbBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same hand-off as getBdbBuffer: unref runs only if wrapping fails.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets buffer containing security block data.
	 * @param value Buffer containing security block data.
	 */
	public void setSbBuffer(NBuffer value) {
		// Null is rejected here, so this setter cannot be used to pass an absent buffer.
		if (value == null) throw new NullPointerException("buffer");
		NResult.check(CbeffRecordSetSbBuffer(getHandle(), value.getHandle()));
	}

	/**
	 * Collection of BIR record objects that form multi-BIR.
	 * @return collection of CBEFFRecord objects
	 */
	public RecordCollection getRecords() {
		// Returns the live collection. Changes made through it go straight to the native record by
		// way of the collection's native methods.
		return records;
	}

}
