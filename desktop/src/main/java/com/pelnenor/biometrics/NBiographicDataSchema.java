/*
 * Wraps a native biographic data schema, which is an ordered list of data elements. A schema is
 * created empty, or parsed from a string with an optional format. `ElementCollection` maps each
 * collection operation onto a native element call, converting through
 * `NBiographicDataElementData`. Parsing and type lookup hand handle ownership to a wrapper,
 * releasing the handle only if wrapping fails.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NBiographicDataElementData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NBiographicDataSchema extends NObject {

	static {
		Native.register(NBiographicDataSchema.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiographicDataSchemaTypeOf(rhValue);
			}
		}, NBiographicDataSchema.class, new FromHandle() {
			// Wraps an existing handle with `claimHandle` false; the public constructor instead
			// claims the handle it creates.
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiographicDataSchema(handle, false);
			}
		}, NBiographicDataElement.class, NDBType.class);
	}

	/**
	 * Bound to one owning schema. Element reads and writes go through the native element calls,
	 * using `NBiographicDataElementData` as the transfer structure.
	 */
	public static final class ElementCollection extends NStructureCollection<NBiographicDataElement, NBiographicDataElementData> {

		ElementCollection(NBiographicDataSchema owner) {
			super(NBiographicDataElement.class, NBiographicDataElementData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NBiographicDataElementData value) {
			return NBiographicDataSchemaGetElement(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NBiographicDataElement, NBiographicDataElementData> values, int valuesLength) {
			// Throws; bulk retrieval is provided only through `getAllOutNative`, which the `true`
			// from `supportsGetAllOut` advertises.
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NBiographicDataSchemaGetElements(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NBiographicDataElementData value) {
			return NBiographicDataSchemaSetElement(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NBiographicDataElementData value) {
			// Throws; appending is provided through `addWithOutIndexNative`, which also reports
			// the index the new element received.
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NBiographicDataElementData value, IntByReference rIndex) {
			return NBiographicDataSchemaAddElement(handle, value, rIndex);
		}

		/**
		 * The indexed overload inserts at `index` rather than appending.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NBiographicDataElementData value) {
			return NBiographicDataSchemaInsertElement(handle, index, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NBiographicDataSchemaGetElementCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NBiographicDataSchemaGetElementCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NBiographicDataSchemaSetElementCapacity(handle, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NBiographicDataSchemaRemoveElementAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal and collection-changed callbacks throw
			// `UnsupportedOperationException`; elements can be removed one index at a time or
			// cleared.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NBiographicDataSchemaClearElements(handle);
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

	private static native int NBiographicDataSchemaTypeOf(HNObjectByReference rhValue);
	private static native int NBiographicDataSchemaCreate(HNObjectByReference rhValue);
	private static native int NBiographicDataSchemaTryParseN(HNString value, HNString format, HNObjectByReference rhValue, BooleanByReference rResult);
	private static native int NBiographicDataSchemaParseN(HNString value, HNString format, HNObjectByReference rhValue);
	private static native int NBiographicDataSchemaGetElementCount(HNObject handle, IntByReference rValue);
	private static native int NBiographicDataSchemaGetElement(HNObject handle, int index, NBiographicDataElementData value);
	private static native int NBiographicDataSchemaGetElements(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NBiographicDataSchemaGetElementCapacity(HNObject handle, IntByReference rValue);
	private static native int NBiographicDataSchemaSetElementCapacity(HNObject handle, int value);
	private static native int NBiographicDataSchemaSetElement(HNObject handle, int index, NBiographicDataElementData value);
	private static native int NBiographicDataSchemaAddElement(HNObject handle, NBiographicDataElementData value, IntByReference rIndex);
	private static native int NBiographicDataSchemaInsertElement(HNObject handle, int index, NBiographicDataElementData value);
	private static native int NBiographicDataSchemaRemoveElementAt(HNObject handle, int index);
	private static native int NBiographicDataSchemaClearElements(HNObject handle);

	/**
	 * Returns an unowned raw handle; the public constructor passes `true` so the new wrapper takes
	 * ownership of it.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataSchemaCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataSchemaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns null when native parsing reports failure. In that case the returned handle stays in
	 * `hValue` and is unref'd in `finally`. The format wrapper is disposed before the value
	 * wrapper, the reverse of their creation.
	 */
	public static NBiographicDataSchema tryParse(String value, String format) {
		NStringWrapper v = new NStringWrapper(value);
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				BooleanByReference rResult = new BooleanByReference();
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NBiographicDataSchemaTryParseN(v.getHandle(), f.getHandle(), rhValue, rResult));
				HNObject hValue = rhValue.getValue();
				try {
					// On success the wrapper takes the handle, and nulling `hValue` stops the
					// `finally` from releasing it.
					if (rResult.getValue()) {
						NBiographicDataSchema result = fromHandle(hValue, NBiographicDataSchema.class);
						hValue = null;
						return result;
					} else {
						return null;
					}
				} finally {
					unref(hValue);
				}
			} finally {
				f.dispose();
			}
		} finally {
			v.dispose();
		}
	}

	/**
	 * Unlike `tryParse`, there is no success flag; failures surface through `NResult.check`
	 * instead of a null return.
	 */
	public static NBiographicDataSchema parse(String value, String format) {
		NStringWrapper v = new NStringWrapper(value);
		try {
			NStringWrapper f = new NStringWrapper(format);
			try  {
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NBiographicDataSchemaParseN(v.getHandle(), f.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NBiographicDataSchema result = fromHandle(hValue, NBiographicDataSchema.class);
					hValue = null;
					return result;
				} finally {
					unref(hValue);
				}
			} finally {
				f.dispose();
			}
		} finally {
			v.dispose();
		}
	}

	/**
	 * Passes a null format through to the native parser.
	 */
	public static NBiographicDataSchema parse(String value) {
		return parse(value, null);
	}

	/**
	 * Field initializers run after the superclass constructor, so the owner already holds its
	 * handle when the collection is built.
	 */
	private final ElementCollection elements = new ElementCollection(this);

	private NBiographicDataSchema(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NBiographicDataSchema() {
		this(create(), true);
	}

	public ElementCollection getElements() {
		return elements;
	}

}
