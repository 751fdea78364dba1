/*
 * Wraps a native template object holding an ordered list of NSRecord entries. The template is
 * created empty from flags or parsed from a ByteBuffer or NBuffer, and static helpers check, size
 * and count records in serialized data without building an object. Each public constructor calls a
 * private create overload, which runs the native call, passes its result code to NResult.check and
 * hands the new handle to the private constructor with claimHandle true. Record access goes
 * through RecordCollection, whose overrides route the supported collection operations to the
 * native record functions using the owner's handle. The static block binds the native methods and
 * registers the type with NTypeMap before any of them can run.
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

	/**
	 * Only operations with a native counterpart are backed: indexed get, set and insert, append,
	 * remove at an index, clear, count and capacity. Range removal, bulk retrieval, removal by
	 * value, change callbacks and the object-to-collection transform all throw
	 * UnsupportedOperationException, so any base-collection call that reaches them fails.
	 */
	public static final class RecordCollection extends NObjectCollection<NSRecord> {

		RecordCollection(NSTemplate owner) {
			super(NSRecord.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSTemplateClearRecords(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSTemplateGetRecordEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NSTemplateGetRecordCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NSTemplateSetRecordCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSTemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSTemplateRemoveRecord(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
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
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return NSTemplateSetRecord(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSTemplateAddRecordEx(handle, hValue, rIndex);
		}

		/**
		 * Takes an explicit index and maps to the native insert, while addWithOutIndexNative
		 * appends and reports the assigned index through rIndex.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NSTemplateInsertRecord(handle, index, hValue);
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

	public static final int MAX_RECORD_COUNT = 255;
	/**
	 * At 256 this lies one past MAX_RECORD_COUNT, so it cannot coincide with any count in 0..255.
	 */
	public static final int PROCESS_FIRST_RECORD_ONLY = 256;

	/**
	 * Built in the field initializer, so every constructor, including the handle-wrapping one used
	 * by the type map, gets its own collection bound to this instance.
	 */
	private RecordCollection records = new RecordCollection(this);

	private static native int NSTemplateTypeOf(HNObjectByReference rhValue);

	private static native int NSTemplateCalculateSize(int recordCount, NativeSizeArray recordSizes,
			NativeSizeByReference rValue);

	private static native int NSTemplateCheckN(HNObject hBuffer);

	private static native int NSTemplateCheck(ByteBuffer buffer, NativeSize bufferSize);

	private static native int NSTemplateGetSizeMemN(HNObject hBuffer, NativeSizeByReference rValue);

	private static native int NSTemplateGetSizeMem(ByteBuffer buffer, NativeSize bufferSize, NativeSizeByReference rValue);

	private static native int NSTemplateGetRecordCountMemN(HNObject hBuffer, IntByReference rValue);

	private static native int NSTemplateGetRecordCountMem(ByteBuffer buffer, NativeSize bufferSize, IntByReference rValue);

	private static native int NSTemplateCreateEx(int flags, HNObjectByReference rhValue);

	private static native int NSTemplateCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize,
			HNObjectByReference rhValue);

	private static native int NSTemplateCreateFromMemory(ByteBuffer buffer, NativeSize bufferSize, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int NSTemplateGetRecordCount(HNObject hTemplate, IntByReference rValue);

	private static native int NSTemplateGetRecordEx(HNObject hTemplate, int index, HNObjectByReference rhValue);

	private static native int NSTemplateGetRecordCapacity(HNObject hTemplate, IntByReference rValue);

	private static native int NSTemplateSetRecordCapacity(HNObject hTemplate, int value);

	private static native int NSTemplateSetRecord(HNObject hTemplate, int index, HNObject hRecord);

	private static native int NSTemplateAddRecordEx(HNObject hTemplate, HNObject hRecord, IntByReference rIndex);

	private static native int NSTemplateInsertRecord(HNObject hTemplate, int index, HNObject hRecord);

	private static native int NSTemplateRemoveRecord(HNObject hTemplate, int index);

	private static native int NSTemplateClearRecords(HNObject hTemplate);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSTemplateTypeOf(rhValue));

		HNObject hValue = rhValue.getValue();
		// hValue is nulled once the wrapper exists, so the finally block's unref receives the raw
		// handle only if fromHandle threw before taking it over.
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Flags go straight to the native constructor; the public no-argument constructor passes 0.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSTemplateCreateEx(flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// The whole remaining span is offered as the size and flags are fixed at 0; the native
			// call reports through rSize how many bytes the template occupied.
			NResult.check(NSTemplateCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// This runs in finally, so the position moves even when the result check fails; e.g.
			// position 10 with 100 bytes remaining and a 60-byte template leaves position 70, with
			// 40 bytes ready for whatever follows.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The consumed size comes back in rSize but is dropped; unlike the ByteBuffer overload,
		// nothing is advanced.
		NResult.check(NSTemplateCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Computes the serialized size a template would need for records of the given byte sizes,
	 * narrowing the native size to int with intValue.
	 */
	public static int calculateSize(int[] recordSizes) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NativeSizeArray rs = new NativeSizeArray(recordSizes, true);
		try {
			NResult.check(NSTemplateCalculateSize(rs.length(), rs, rValue));
			return rValue.getValue().intValue();
		} finally {
			// The native-sized copy of the array is disposed in finally, whether or not the
			// calculation succeeded.
			rs.dispose();
		}
	}

	/**
	 * Validates the remaining bytes without creating a template; unlike the ByteBuffer
	 * constructor, it does not advance the position.
	 */
	public static void check(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NResult.check(NSTemplateCheck(buffer, new NativeSize(buffer.remaining())));
	}

	public static void check(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NResult.check(NSTemplateCheckN(buffer.getHandle()));
	}

	/**
	 * Reads the size stored in serialized data without building a template, narrowed to int; the
	 * buffer position is not moved.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSTemplateGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue().intValue();
	}

	public static int getSize(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSTemplateGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Counts records in serialized data, sized by the remaining bytes as in check and getSize,
	 * leaving the position untouched.
	 */
	public static int getRecordCount(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		IntByReference rValue = new IntByReference();
		NResult.check(NSTemplateGetRecordCountMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	public static int getRecordCount(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");

		IntByReference rValue = new IntByReference();
		NResult.check(NSTemplateGetRecordCountMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	static {
		// Direct mapping binds every private static native method above to the library, and being
		// in the static initializer it happens before any static helper or constructor calls one.
		Native.register(NSTemplate.class, NBiometrics.NATIVE_LIBRARY);
		// Registers a type-of callback, this class and a factory that wraps existing handles with
		// claimHandle false, together with the NTemplate and NSRecord classes.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NSTemplateTypeOf(rhValue);
			}
		}, NSTemplate.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NSTemplate(handle, false);
			}
		}, NTemplate.class, NSRecord.class);
	}

	/**
	 * Public constructors pass true for handles they have just created; the NTypeMap factory
	 * passes false for handles it is given.
	 */
	private NSTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Same as NSTemplate(0).
	 */
	public NSTemplate() {
		this(0);
	}

	public NSTemplate(int flags) {
		this(create(flags), true);
	}

	public NSTemplate(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	/**
	 * Same as NSTemplate(buffer, 0).
	 */
	public NSTemplate(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NSTemplate(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	/**
	 * Returns the same collection instance on every call; its operations act through this
	 * template's native handle.
	 */
	public RecordCollection getRecords() {
		return records;
	}
}
