/*
 * Java view of a native template that holds records: the object wraps a native handle, and its
 * records property is a collection whose size, get and append overrides call straight into the
 * native template. Instances come only from the factory registered with NTypeMap, which wraps an
 * existing handle, because the constructor is private and no public creator exists. The static
 * block must run first so the native functions are bound through JNA before any wrapper or
 * collection call uses them.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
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

/**
 * The finger or palm part of an NTemplate: a list of NFRecord records.
 */
public final class NFTemplate extends NObject {

	static {
		// JNA binds every native method of this class to the function of the same name in the
		// biometrics library; NTypeMap then learns how to get the native type and how to wrap a
		// handle of it as an NFTemplate.
		Native.register(NFTemplate.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFTemplateTypeOf(rhValue);
			}
		}, NFTemplate.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps a handle the framework already has, passing false for claimHandle.
				return new NFTemplate(handle, false);
			}
		}, NFRecord.class);
	}

	private static native int NFTemplateTypeOf(HNObjectByReference rhValue);
	private static native int NFTemplateGetRecordCount(HNObject handle, IntByReference rValue);
	private static native int NFTemplateGetRecord(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NFTemplateAddRecord(HNObject handle, HNObject hRecord, IntByReference rIndex);

	/**
	 * The status goes through NResult.check before the out-handle is read, and hValue is cleared
	 * after wrapping so the finally block passes unref the raw handle only if fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFTemplateTypeOf(rhValue));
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
	 * The template's records. Reading and appending go to the native template; setting,
	 * inserting, removing, capacity and change notifications are not available.
	 */
	public static final class RecordCollection extends NObjectCollection<NFRecord> {

		RecordCollection(NFTemplate owner) {
			super(NFRecord.class, owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFTemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NFTemplateGetRecord(handle, index, rhValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// rIndex receives the index the native side gives the appended record.
			return NFTemplateAddRecord(handle, hValue, rIndex);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFRecord> values, int valuesLength) {
			// No bulk read; records are reachable one index at a time through getNative and
			// sizeNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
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

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Created after the NObject superclass constructor has returned, so there is one collection
	 * per template and getRecords hands out that same object every time.
	 */
	private final RecordCollection records = new RecordCollection(this);

	private NFTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public RecordCollection getRecords() {
		return records;
	}
}
