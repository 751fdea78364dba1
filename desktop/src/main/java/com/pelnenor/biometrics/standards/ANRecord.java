/*
 * Wraps a record of an AN template around a native record object: each property read or write is
 * one native call, and its status code goes to NResult.check. The static initializer binds the
 * native functions and registers the type with NTypeMap before any native call runs. Each record
 * builds two collection views once, both bound to its handle. FieldCollection reads, counts,
 * resizes and removes fields and creates new ones from field numbers and strings.
 * ConformanceTestResultCollection only reads results by index. Handles from native getters are
 * wrapped by one shared pattern that releases the handle if wrapping fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFConformanceTestData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Instances come either from the public constructors, which create a new native record and pass
 * claimHandle true, or from the type-map factory in the static block, which wraps a handle the
 * native layer already has and passes claimHandle false.
 */
public class ANRecord extends NObject {

	/**
	 * The highest value to be used for an AN field number.
	 */
	public static final int MAX_FIELD_NUMBER = 999;

	/**
	 * Value for the length field;
	 */
	public static final int FIELD_LEN = 1;

	/**
	 * Value for the information designation character field;
	 */
	public static final int FIELD_IDC = 2;

	/**
	 * Value for the data field;
	 */
	public static final int FIELD_DATA = 999;

	/**
	 * The maximum possible IDC value.
	 */
	public static final int MAX_IDC = 255;

	/**
	 * Specifies that duplicate fields should be merged into one.
	 *
	 */
	public static final int FLAG_MERGE_DUBLICATE_FIELDS = 256;

	/**
	 * Specifies that record should attempt to recover record fields from binary (Data) field.
	 */
	public static final int FLAG_RECOVER_FROM_BINARY_DATA = 512;

	/**
	 * Field view of the owning record. Reads, count, capacity and removal by position go to the
	 * record's native field functions, and lookups by field number and the add and insert
	 * overloads call native functions directly. Every other inherited operation, including clear,
	 * set and the change-notification hooks, throws UnsupportedOperationException.
	 */
	public static final class FieldCollection extends NObjectCollection<ANField> {

		FieldCollection(ANRecord owner) {
			super(ANField.class, owner);
		}

		/**
		 * Appends a field with the given number and text value and returns its wrapper. The native
		 * call also writes the new index into rFieldIndex, which this overload drops. The value is
		 * wrapped as a native string for the call, and the finally block disposes it whether or
		 * not the call fails.
		 */
		public ANField add(int fieldNumber, String value) {
			IntByReference rFieldIndex = new IntByReference();
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			try {
				NResult.check(ANRecordAddFieldN(owner.getHandle(), fieldNumber, hValue.getHandle(), rFieldIndex, rhField));
				HNObject hField = rhField.getValue();
				try {
					ANField field = NObject.fromHandle(hField, true, true, ANField.class);
					// Clearing the local after wrapping makes the finally block pass null instead
					// of the handle. The native reference is released here only when fromHandle
					// throws; on success the returned ANField holds it.
					hField = null;
					return field;
				} finally {
					NObject.unref(hField);
				}
			} finally {
				hValue.dispose();
			}
		}

		/**
		 * Despite its name, this overload inserts at the given position through the native insert
		 * function rather than appending. Here index is a position in the record's field list, not
		 * a field number, and no field name is set.
		 */
		public ANField add(int index, int fieldNumber, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			try {
				NResult.check(ANRecordInsertFieldN(owner.getHandle(), index, fieldNumber, hValue.getHandle(), rhField));
				HNObject hField = rhField.getValue();
				try {
					ANField field = NObject.fromHandle(hField, true, true, ANField.class);
					hField = null;
					return field;
				} finally {
					NObject.unref(hField);
				}
			} finally {
				hValue.dispose();
			}
		}

		/**
		 * Delegates with a throwaway IntByReference, so callers that don't need the new field's
		 * index can leave it out.
		 */
		public ANField add(int fieldNumber, String name, String value) {
			IntByReference pFieldIndex = new IntByReference();
			return add(fieldNumber, name, value, pFieldIndex);
		}

		/**
		 * Named form of add. Both the name and the value are wrapped as native strings and both
		 * are disposed in the finally block. The native call writes the new field's index into the
		 * caller's fieldIndex holder.
		 */
		public ANField add(int fieldNumber, String name, String value, IntByReference fieldIndex) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(ANRecordAddFieldExN(owner.getHandle(), fieldNumber, hName.getHandle(), hValue.getHandle(), fieldIndex, rhField));
				HNObject hField = rhField.getValue();
				try {
					ANField field = NObject.fromHandle(hField, true, true, ANField.class);
					hField = null;
					return field;
				} finally {
					NObject.unref(hField);
				}
			} finally {
				hValue.dispose();
				hName.dispose();
			}
		}

		/**
		 * Inserts a named field at position index, with the same string and handle handling as the
		 * named add. No index is reported back because the caller supplies it.
		 */
		public ANField insert(int index, int fieldNumber, String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(ANRecordInsertFieldExN(owner.getHandle(), index, fieldNumber, hName.getHandle(), hValue.getHandle(), rhField));
				HNObject hField = rhField.getValue();
				try {
					ANField field = NObject.fromHandle(hField, true, true, ANField.class);
					hField = null;
					return field;
				} finally {
					NObject.unref(hField);
				}
			} finally {
				hValue.dispose();
				hName.dispose();
			}
		}

		/**
		 * Looks up a field by its field number rather than its position. A failing status goes to
		 * NResult.check, and the returned handle is wrapped with the same release-on-failure
		 * pattern as add.
		 */
		public final ANField getByNumber(int fieldNumber) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANRecordGetFieldByNumberEx(owner.getHandle(), fieldNumber, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				ANField value = NObject.fromHandle(hValue, true, true, ANField.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}

		/**
		 * Returns the position that the native layer reports for this field number. contains
		 * treats -1 as absent: if indexOf(2) returns -1, contains(2) is false, and any other
		 * result makes it true.
		 */
		public int indexOf(int fieldNumber) {
			IntByReference rValue = new IntByReference();
			NResult.check(ANRecordGetFieldIndexByNumber(owner.getHandle(), fieldNumber, rValue));
			return rValue.getValue();
		}

		public boolean contains(int fieldNumber) {
			return indexOf(fieldNumber) != -1;
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return ANRecord.ANRecordGetFieldEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANRecord.ANRecordGetFieldCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANRecord.ANRecordSetFieldCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANRecordGetFieldCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANRecordRemoveFieldAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<ANField> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Storing or adding an existing ANField object is not supported. New fields can only be
		 * made from a number and strings through the add and insert overloads above.
		 */
		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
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
	 * Read-only view of the conformance test results held by the native record. Each element is
	 * read by index into a BDIFConformanceTestData structure and exposed as BDIFConformanceTest,
	 * and every mutating operation throws UnsupportedOperationException.
	 */
	public static final class ConformanceTestResultCollection extends NStructureCollection<BDIFConformanceTest, BDIFConformanceTestData> {

		ConformanceTestResultCollection(ANRecord owner) {
			super(BDIFConformanceTest.class, BDIFConformanceTestData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFConformanceTestData value) {
			return ANRecord.ANRecordGetConformanceTestResult(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFConformanceTest, BDIFConformanceTestData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFConformanceTestData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, BDIFConformanceTestData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFConformanceTestData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFConformanceTestData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reads the number of conformance test results from the native record, while sizeNative
		 * above throws.
		 */
		protected int getCountNative(HNObject handle, IntByReference rValue) {
			return ANRecordGetConformanceTestResultCount(handle, rValue);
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

	}

	/**
	 * These initializers run after super(handle, claimHandle) returns, so each view is bound to a
	 * record that already holds its handle. getFields and getConformanceTestResults return these
	 * same instances on every call.
	 */
	private FieldCollection fields = new FieldCollection(this);
	private ConformanceTestResultCollection conformanceTestResults = new ConformanceTestResultCollection(this);

	/**
	 * Native entry points bound by Native.register in the static block. Each returns a status code
	 * that callers pass to NResult.check, and results come back through the by-reference holders.
	 */
	private static native int ANRecordTypeOf(HNObjectByReference rhValue);

	private static native int ANRecordGetFieldCount(HNObject handle, IntByReference rValue);

	private static native int ANRecordGetFieldEx(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ANRecordGetFieldCapacity(HNObject handle, IntByReference rValue);

	private static native int ANRecordSetFieldCapacity(HNObject handle, int capacity);

	private static native int ANRecordGetFieldIndexByNumber(HNObject handle, int fieldNumber, IntByReference rValue);

	private static native int ANRecordAddFieldN(HNObject handle, int fieldNumber, HNString hValue, IntByReference rFieldIndex, HNObjectByReference rhField);

	private static native int ANRecordAddFieldExN(HNObject handle, int fieldNumber, HNString hName, HNString hValue, IntByReference fieldIndex, HNObjectByReference rhField);

	private static native int ANRecordInsertFieldN(HNObject handle, int index, int fieldNumber, HNString hValue, HNObjectByReference rhField);

	private static native int ANRecordInsertFieldExN(HNObject handle, int index, int fieldNumber, HNString hName, HNString hValue, HNObjectByReference rhField);

	private static native int ANRecordRemoveFieldAt(HNObject handle, int index);

	private static native int ANRecordBeginUpdate(HNObject handle);

	private static native int ANRecordEndUpdate(HNObject handle);

	/**
	 * Takes the version as a short and an IDC, matching create(recordType, version, idc, flags).
	 * The Ex form below takes only the record type and flags.
	 */
	private static native int ANRecordCreate(HNObject handle, short version, int idc, int flags, HNObjectByReference rhValue);

	private static native int ANRecordCreateEx(HNObject handle, int flags, HNObjectByReference rhValue);

	private static native int ANRecordGetFieldByNumberEx(HNObject handle, int fieldNumber, HNObjectByReference rhValue);

	private static native int ANRecordGetRecordTypeEx(HNObject handle, HNObjectByReference rhValue);

	private static native int ANRecordIsValidated(HNObject handle, BooleanByReference rValue);

	private static native int ANRecordValidate(HNObject handle);

	private static native int ANRecordCheckValidity(HNObject handle, BooleanByReference rValue);

	private static native int ANRecordGetValidationLevel(HNObject handle, IntByReference rValue);

	private static native int ANRecordGetLength(HNObject handle, NativeSizeByReference rValue);

	private static native int ANRecordGetVersion(HNObject handle, ShortByReference rValue);

	private static native int ANRecordGetIdc(HNObject handle, IntByReference rValue);

	private static native int ANRecordSetIdc(HNObject handle, int value);

	private static native int ANRecordGetDataN(HNObject handle, HNObjectByReference rhValue);

	private static native int ANRecordSetDataN(HNObject handle, HNObject hValue);

	private static native int ANRecordGetConformanceTestResultCount(HNObject handle, IntByReference rValue);

	private static native int ANRecordGetConformanceTestResult(HNObject handle, int index, BDIFConformanceTestData value);

	static {
		// Binding has to come first, so the native methods declared above can be called. The
		// NTypeMap entry pairs the native type query with a factory that wraps existing handles
		// without claiming them, and lists the related record, template, field and type classes
		// with it.
		Native.register(ANRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRecordTypeOf(rhValue);
			}
		}, ANRecord.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANRecord(handle, false);
			}
		}, 	ANASCIIRecord.class,
			ANBinaryRecord.class,
			ANASCIIBinaryRecord.class,
			ANTemplate.class,
			ANField.class,
			ANRecordType.class,
			BDIFTypes.class);
	}

	/**
	 * Queries the native type descriptor for records and wraps it as an NType. The handle is
	 * released if wrapping throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordTypeOf(rhValue));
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
	 * Creates the native record for the versioned constructors. version.getValue() supplies the
	 * short that the native call expects, and the calling constructor claims the returned handle.
	 */
	private static HNObject create(ANRecordType recordType, NVersion version, int idc, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordCreate(recordType.getHandle(), version.getValue(), idc, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Creates the native record from the record type and flags alone, for the constructors that
	 * take no version or IDC.
	 */
	private static HNObject create(ANRecordType recordType, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordCreateEx(recordType.getHandle(), flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Wraps an existing handle. claimHandle is true when the record was just created by a public
	 * constructor and false when the type-map factory wraps it.
	 */
	ANRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructor allocates resources for new instance of {@link ANRecord} class.
	 *
	 * @param recordType Record type of an instance.
	 * @param version Instance version.
	 * @param idc Instance identification designation character.
	 *
	 * @deprecated This constructor is included for backwards compatibility only.
	 */
	@Deprecated
	public ANRecord(ANRecordType recordType, NVersion version, int idc) {
		// Passes 0 as flags, so neither FLAG_MERGE_DUBLICATE_FIELDS nor
		// FLAG_RECOVER_FROM_BINARY_DATA is set.
		this(create(recordType, version, idc,  0), true);
	}

	/**
	 * Constructor allocates resources for new instance of {@link ANRecord} class.
	 *
	 * @param recordType Record type of an instance.
	 * @param version Instance version.
	 * @param idc Instance identification designation character.
	 * @param flags One or more flags defined for this mode, combined with bitwise OR.
	 *
	 * @deprecated This constructor is included for backwards compatibility only.
	 */
	@Deprecated
	public ANRecord(ANRecordType recordType, NVersion version, int idc, int flags) {
		// The flag constants are distinct bits, so they can be combined. For example,
		// FLAG_MERGE_DUBLICATE_FIELDS | FLAG_RECOVER_FROM_BINARY_DATA is 256 | 512 = 768.
		this(create(recordType, version, idc,  flags), true);
	}

	/**
	 * Constructor allocates resources for new instance of {@link ANRecord} class.
	 *
	 * @param recordType record type of an instance.
	 */
	@Deprecated
	public ANRecord(ANRecordType recordType) {
		// Same as the two-argument form with flags set to 0.
		this(create(recordType, 0), true);
	}

	/**
	 * Constructor allocates resources for new instance of {@link ANRecord} class.
	 *
	 * @param recordType record type of an instance.
	 * @param flags One or more flags defined for this mode, combined with bitwise OR.
	 */
	@Deprecated
	public ANRecord(ANRecordType recordType, int flags) {
		this(create(recordType, flags), true);
	}

	/**
	 * Returns the record's data as an NBuffer wrapping the handle from the native getter. It uses
	 * the same release-on-failure pattern as the field lookups.
	 */
	public final NBuffer getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordGetDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * A null buffer is passed to the native setter as a null handle, because value.getHandle()
	 * cannot be called on null.
	 */
	public void setData(NBuffer value) {
		if (value == null) {
			NResult.check(ANRecordSetDataN(getHandle(), null));
		} else {
			NResult.check(ANRecordSetDataN(getHandle(), value.getHandle()));
		}
	}

	/**
	 * Nothing here pairs or counts begin and end calls; each one goes straight to the native
	 * record.
	 */
	public void beginUpdate() {
		NResult.check(ANRecordBeginUpdate(getHandle()));
	}

	public void endUpdate() {
		NResult.check(ANRecordEndUpdate(getHandle()));
	}

	/**
	 * Narrows the inherited owner to ANTemplate. A null owner passes through as null, and an owner
	 * of any other type makes the cast throw ClassCastException.
	 */
	@Override
	public final ANTemplate getOwner() {
		return (ANTemplate) super.getOwner();
	}

	public final ANRecordType getRecordType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordGetRecordTypeEx(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			ANRecordType value = fromHandle(hValue, true, true, ANRecordType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * isValidated reads the native validated flag and does not run validation itself. Validate and
	 * checkValidity below are the calls that invoke native validation.
	 */
	public final boolean isValidated() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(ANRecordIsValidated(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void Validate() {
		NResult.check(ANRecordValidate(getHandle()));
	}

	public final boolean checkValidity() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(ANRecordCheckValidity(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Returns the record length reported by the native layer. The value is read as a native size
	 * and converted with intValue().
	 */
	public final int size() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(ANRecordGetLength(getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Maps the native integer code to an ANValidationLevel constant through its get lookup.
	 */
	public ANValidationLevel getValidationLevel() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANRecordGetValidationLevel(getHandle(), rValue));
		return ANValidationLevel.get(rValue.getValue());
	}

	/**
	 * The version comes back as a short, and each call wraps it in a new NVersion.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(ANRecordGetVersion(getHandle(), rValue));
		return new NVersion(rValue.getValue());
	}

	/**
	 * MAX_IDC above gives 255 as the highest IDC. setIdc below does no range check of its own and
	 * leaves any checking to the native call.
	 */
	public final int getIdc() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANRecordGetIdc(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void setIdc(int value) {
		NResult.check(ANRecordSetIdc(getHandle(), value));
	}

	/**
	 * Returns the collection built at construction, not a copy, so changes made through it act on
	 * this record's native fields.
	 */
	public final FieldCollection getFields() {
		return fields;
	}

	public final ConformanceTestResultCollection getConformanceTestResults() {
		return conformanceTestResults;
	}
}
