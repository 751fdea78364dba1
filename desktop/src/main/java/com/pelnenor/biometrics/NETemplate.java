/*
 * Wraps a native template object that holds a list of NERecord entries, and drives every operation
 * through JNA-registered native functions whose int status codes pass through NResult.check. The
 * static block binds those functions and registers the class with NTypeMap, so native handles of
 * this type can be wrapped as NETemplate. Static helpers validate serialized template bytes, read
 * their size or record count, or compute the size needed for given record sizes, all without
 * keeping an object. Constructors create an empty template or parse one from a ByteBuffer or
 * NBuffer, and getRecords returns a RecordCollection that edits the records through the same
 * handle.
 */
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.NativeSizeArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;

public final class NETemplate extends NObject implements Cloneable {

	static {
		// Binds every private static native method of this class to the biometrics library by
		// name, and must run before any of them is called, which the static initializer ensures.
		Native.register(NETemplate.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the type lookup and a factory with NTypeMap. The factory wraps existing
		// handles with claimHandle false, while the public constructors pass true for handles they
		// create themselves. The NTemplate and NERecord classes are passed along as well.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NETemplateTypeOf(rhValue);
			}
		}, NETemplate.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NETemplate(handle, false);
			}
		}, NTemplate.class, NERecord.class);
	}

	public static final int MAX_RECORD_COUNT = 255;
	public static final int PROCESS_FIRST_RECORD_ONLY = 0x100;

	/**
	 * Asks the library for the NType of this class. hValue is set to null once fromHandle returns,
	 * so the finally block passes null to unref on success and hands it the raw handle only if
	 * wrapping throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NETemplateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NETemplateTypeOf(HNObjectByReference rhValue);
	private static native int NETemplateCalculateSize(int recordCount, NativeSizeArray byteRecords, NativeSizeByReference rValue);
	/**
	 * The variants ending in N take an NBuffer handle, while the others take a ByteBuffer plus an
	 * explicit byte length.
	 */
	private static native int NETemplateCheckN(HNObject handle);
	private static native int NETemplateCheck(ByteBuffer buffer, NativeSize bufferSize);
	private static native int NETemplateGetSizeMemN(HNObject handle, NativeSizeByReference rValue);
	private static native int NETemplateGetSizeMem(ByteBuffer buffer, NativeSize bufferSize, NativeSizeByReference rValue);
	private static native int NETemplateGetRecordCountMemN(HNObject handle, IntByReference rValue);
	private static native int NETemplateGetRecordCountMem(ByteBuffer buffer, NativeSize bufferSize, IntByReference rValue);

	private static native int NETemplateCreateEx(int flags, HNObjectByReference rhValue);
	private static native int NETemplateCreateFromMemoryN(HNObject handle, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int NETemplateCreateFromMemory(ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	/**
	 * Native record-list functions. The trailing comments name the collection operation each one
	 * backs in RecordCollection.
	 */
	private static native int NETemplateGetRecordCount(HNObject handle, IntByReference rValue); // size
	private static native int NETemplateGetRecordEx(HNObject handle, int index, HNObjectByReference rhRecord); // get
	private static native int NETemplateGetRecordCapacity(HNObject handle, IntByReference rValue); // getCapacity
	private static native int NETemplateSetRecordCapacity(HNObject handle, int value); // setCapacity
	private static native int NETemplateSetRecord(HNObject handle, int index, HNObject hRecord); // set
	private static native int NETemplateAddRecordEx(HNObject handle, HNObject hRecord, IntByReference rIndex); // addWithOutIndex
	private static native int NETemplateInsertRecord(HNObject handle, int index, HNObject hRecord); // add
	private static native int NETemplateRemoveRecordAt(HNObject handle, int index); // remove
	private static native int NETemplateClearRecords(HNObject handle); // clear

	/**
	 * Adapts the owning template's native record list to NObjectCollection, with each supported
	 * hook forwarding the handle it receives to one native record function. Range removal, bulk
	 * reads, removal by value, change callbacks and getObjectToCollection throw
	 * UnsupportedOperationException, so collection operations that depend on them fail when
	 * called.
	 */
	public static final class RecordCollection extends NObjectCollection<NERecord> {

		RecordCollection(NETemplate owner) {
			super(NERecord.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NETemplateClearRecords(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index,
				HNObjectByReference rhValue) {
			return NETemplateGetRecordEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NETemplateGetRecordCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NETemplateSetRecordCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NETemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NETemplateRemoveRecordAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle,
				NObjectArray<NERecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle,
				PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NETemplateSetRecord(handle, index, hValue);
		}

		/**
		 * Appends the record and reports its new position through rIndex, whereas addNative
		 * inserts at an index chosen by the caller.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue,
				IntByReference rIndex) {
			return NETemplateAddRecordEx(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NETemplateInsertRecord(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue,
				IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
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

	}

	/**
	 * Returns the byte count a template with records of the given sizes needs. The sizes go into a
	 * native size array whose length is sent as the record count, so {100, 200} sends count 2. The
	 * array is disposed in finally even when the native call fails, and the result is narrowed to
	 * int.
	 */
	public static int calculateSize(int[] recordSizes) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NativeSizeArray rs = new NativeSizeArray(recordSizes, true);
		try {
			NResult.check(NETemplateCalculateSize(rs.length(), rs, rValue));
			return rValue.getValue().intValue();
		} finally {
			rs.dispose();
		}
	}

	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NETemplateCreateEx(flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Creates an empty native template with flags 0, the same as calling the int constructor with
	 * 0.
	 */
	public NETemplate() {
		this(create(0), true);
	}

	public NETemplate(int flags) {
		this(create(flags), true);
	}

	/**
	 * Sends the bytes between the buffer's position and its limit, with buffer.remaining() as the
	 * length. A failing status becomes an exception through NResult.check, and the position is not
	 * moved.
	 */
	public static void check(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NETemplateCheck(buffer, new NativeSize(buffer.remaining())));
	}

	public static void check(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NResult.check(NETemplateCheckN(buffer.getHandle()));
	}

	/**
	 * Measures from the position with remaining() as the bound, leaves the position unchanged, and
	 * narrows the native size to int.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NETemplateGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue().intValue();
	}

	public static int getSize(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NETemplateGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Reads the record count of the serialized data between position and limit without creating a
	 * template object.
	 */
	public static int getRecordCount(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NETemplateGetRecordCountMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	public static int getRecordCount(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NETemplateGetRecordCountMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Parses a template from the bytes at the buffer's position with flags 0, and rSize receives
	 * the number of bytes the native parser consumed.
	 */
	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(NETemplateCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Runs in finally, so the position advances even when NResult.check throws. For
			// example, position 10 with 120 consumed bytes leaves position 130, ready for a
			// following template in the same buffer.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Unlike the ByteBuffer form, this passes the caller's flags and moves no position. The
	 * consumed size lands in rSize and is not returned.
	 */
	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NETemplateCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Built in the field initializer, which runs after the super constructor, so every wrapper,
	 * including those made by the registered factory, gets its own collection bound to itself.
	 */
	private RecordCollection records = new RecordCollection(this);

	/**
	 * Shared by all constructors. claimHandle is true for handles this class creates and false for
	 * handles wrapped by the registered factory.
	 */
	private NETemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NETemplate(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	/**
	 * Same as the two-argument form with flags 0.
	 */
	public NETemplate(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NETemplate(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public RecordCollection getRecords() {
		return records;
	}

}
