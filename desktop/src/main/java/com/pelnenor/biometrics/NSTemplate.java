/*
 * Wraps a natively held template made of NSRecord entries. It offers static helpers that inspect
 * raw template bytes, and instances whose records are edited through a live collection. Each
 * public helper fills JNA out-parameters through a registered native function, passes the status
 * code to NResult.check and then reads the out-value. Instances wrap a handle produced by one of
 * the private create overloads, and RecordCollection forwards each supported list operation to a
 * native record function. The static block binds the natives and registers this class in NTypeMap
 * so native handles of this type can be wrapped as NSTemplate objects.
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

public final class NSTemplate extends NObject implements Cloneable {

	static {
		// Binds every private static native method below to the biometrics library; being in the
		// static initializer, it runs before any of them can be called.
		Native.register(NSTemplate.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the type-of function and a handle factory for NSTemplate, with NTemplate and
		// NSRecord passed as the further classes of the registration.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSTemplateTypeOf(rhValue);
			}
		}, NSTemplate.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles reaching this factory are wrapped with claimHandle false, whereas the
				// public constructors pass true for handles they create.
				return new NSTemplate(handle, false);
			}
		}, NTemplate.class, NSRecord.class);
	}

	private static native int NSTemplateTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSTemplateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object, so it must not be released here
			hValue = null;
			return value;
		} finally {
			// Runs on both paths: after a successful wrap hValue is null, so only a handle left
			// unwrapped by a failing fromHandle reaches unref here.
			NObject.unref(hValue);
		}
	}

	public static final int MAX_RECORD_COUNT = 255;

	public static final int PROCESS_FIRST_RECORD_ONLY = 256;

	private static native int NSTemplateCalculateSize(int recordCount, NativeSizeArray recordSizes, NativeSizeByReference rValue);

	/**
	 * Copies the per-record sizes into a native size array, asks the library for the total
	 * template size and narrows the native result to int.
	 */
	public static int calculateSize(int[] recordSizes) {
		final NativeSizeByReference rValue = new NativeSizeByReference();
		// The native array owns memory, so it is disposed in the finally block even when the
		// native call fails.
		final NativeSizeArray rs = new NativeSizeArray(recordSizes, true);
		try {
			NResult.check(NSTemplateCalculateSize(rs.length(), rs, rValue));
			return rValue.getValue().intValue();
		} finally {
			rs.dispose();
		}
	}

	private static native int NSTemplateCheckN(HNObject hBuffer);

	public static void check(NBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		NResult.check(NSTemplateCheckN(buffer.getHandle()));
	}

	private static native int NSTemplateCheck(ByteBuffer buffer, NativeSize size);

	/**
	 * Only the bytes between position and limit are checked; a buffer with position 10 and limit
	 * 110 is passed with size 100, and its position is left unchanged.
	 */
	public static void check(ByteBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		NResult.check(NSTemplateCheck(buffer, new NativeSize(buffer.remaining())));
	}

	private static native int NSTemplateGetSizeMemN(HNObject hBuffer, NativeSizeByReference rValue);

	public static int getSize(NBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		final NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSTemplateGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	private static native int NSTemplateGetSizeMem(ByteBuffer buffer, NativeSize size, NativeSizeByReference rValue);

	/**
	 * Like the check overload, the size passed is buffer.remaining(), and the buffer position is
	 * not moved.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		final NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSTemplateGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue().intValue();
	}

	private static native int NSTemplateGetRecordCountMemN(HNObject hBuffer, IntByReference rValue);

	public static int getRecordCount(NBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		final IntByReference rValue = new IntByReference();
		NResult.check(NSTemplateGetRecordCountMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	private static native int NSTemplateGetRecordCountMem(ByteBuffer buffer, NativeSize size, IntByReference rValue);

	/**
	 * Reads the record count straight from the serialized bytes without building an NSTemplate
	 * instance.
	 */
	public static int getRecordCount(ByteBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		final IntByReference rValue = new IntByReference();
		NResult.check(NSTemplateGetRecordCountMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	private static native int NSTemplateCreateEx(int flags, HNObjectByReference rhValue);

	/**
	 * Returns a fresh native handle; the public constructors wrap it with claimHandle true.
	 */
	private static HNObject create(int flags) {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSTemplateCreateEx(flags, rhValue));
		return rhValue.getValue();
	}

	private static native int NSTemplateCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) throw new NullPointerException("buffer");
		final HNObjectByReference rhValue = new HNObjectByReference();
		final NativeSizeByReference rSize = new NativeSizeByReference();
		// rSize is filled by the native reader but not used, since an NBuffer is passed by handle
		// and has no Java position to advance.
		NResult.check(NSTemplateCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	private static native int NSTemplateCreateFromMemory(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) throw new NullPointerException("buffer");
		final HNObjectByReference rhValue = new HNObjectByReference();
		final NativeSizeByReference rSize = new NativeSizeByReference();
		// The ByteBuffer path always uses flags 0; if the native reader reports 40 bytes consumed
		// from position 10, the finally block moves the position to 50.
		try {
			NResult.check(NSTemplateCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advance the buffer past the bytes consumed by the native reader
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static native int NSTemplateGetRecordCount(HNObject hTemplate, IntByReference rValue);

	private static native int NSTemplateGetRecordEx(HNObject hTemplate, int index, HNObjectByReference rhValue);

	private static native int NSTemplateClearRecords(HNObject hTemplate);

	private static native int NSTemplateGetRecordCapacity(HNObject hTemplate, IntByReference rValue);

	private static native int NSTemplateSetRecordCapacity(HNObject hTemplate, int value);

	private static native int NSTemplateSetRecord(HNObject hTemplate, int index, HNObject hRecord);

	private static native int NSTemplateAddRecordEx(HNObject hTemplate, HNObject hRecord, IntByReference rIndex);

	private static native int NSTemplateInsertRecord(HNObject hTemplate, int index, HNObject hRecord);

	private static native int NSTemplateRemoveRecordAt(HNObject hTemplate, int index);

	/**
	 * Maps the supported list operations onto the native record functions of the owning template;
	 * bulk reads, removal by value, range removal, change callbacks and the object transform all
	 * throw UnsupportedOperationException.
	 */
	public static final class RecordCollection extends NObjectCollection<NSRecord> {

		RecordCollection(NSTemplate owner) {
			super(NSRecord.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSTemplate.NSTemplateClearRecords(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSTemplate.NSTemplateGetRecordEx(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSRecord> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSTemplate.NSTemplateGetRecordCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSTemplate.NSTemplateSetRecordCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSTemplate.NSTemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSTemplate.NSTemplateSetRecord(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appending uses the add-record function, which reports the new index through rIndex,
			// while the indexed add below inserts at the given position.
			return NSTemplate.NSTemplateAddRecordEx(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSTemplate.NSTemplateInsertRecord(handle, index, hValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSTemplate.NSTemplateRemoveRecordAt(handle, index);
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
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Field initializers run after the superclass constructor returns, so the owner already holds
	 * its handle when this collection is built; one collection exists per instance.
	 */
	private RecordCollection records = new RecordCollection(this);

	private NSTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NSTemplate() {
		// Flags 0 give the default creation behaviour of the native constructor.
		this(0);
	}

	public NSTemplate(int flags) {
		this(create(flags), true);
	}

	public NSTemplate(ByteBuffer buffer) {
		// Reading advances the buffer position past the consumed template bytes, so consecutive
		// templates can be read from one buffer.
		this(create(buffer), true);
	}

	public NSTemplate(NBuffer buffer) {
		// Same as the two-argument constructor with flags 0.
		this(create(buffer, 0), true);
	}

	public NSTemplate(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	/**
	 * Returns the same collection every time; changes made through it act directly on the native
	 * template.
	 */
	public RecordCollection getRecords() {
		return records;
	}

}
