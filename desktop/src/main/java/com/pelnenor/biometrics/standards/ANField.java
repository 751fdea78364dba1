package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Represents a field of an ANRecord.<BR>
 * A field gives access to its items and its subfields.
 */
public final class ANField extends NObject {

	////// Begin Class mapping
	static {
		// Natives must be bound to the library before any of them run, so registration comes first
		// in the static block.
		Native.register(ANField.class, NBiometrics.NATIVE_LIBRARY);
		// Registers ANField with the type map so native handles of this type are wrapped as
		// ANField; the ANRecord and ANSubField classes are passed along with it.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFieldTypeOf(rhValue);
			}
		}, ANField.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps the handle without claiming it (claimHandle is false).
				return new ANField(handle, false);
			}
		}, ANRecord.class, ANSubField.class);
	}
	////// End Class mapping

	private static native int ANFieldTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns the native type descriptor for ANField; a failed native query is raised through
	 * NResult.check.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFieldTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands the handle to the returned NType, so the finally block
			// passes null instead of releasing it; if fromHandle throws, the handle is still
			// unreferenced.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	////// Begin Items
	public static final class ItemCollection extends StringCollection {

		/**
		 * String items of the owning field, read and written through the field's native handle.
		 * Clear, bulk get, removal by value and change notifications throw
		 * UnsupportedOperationException.
		 */
		ItemCollection(ANField owner) {
			super(owner);
		}

		/**
		 * Appending goes through addWithOutIndexNative, which reports the new index; the
		 * one-argument addNative overload throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		/**
		 * Range removal is backed by ANFieldRemoveItemRange.
		 */
		@Override
		protected boolean supportsRemoveRange() {
			return true;
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return ANFieldGetItemN(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			return ANFieldSetItemN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			return ANFieldAddItemN(handle, hValue, rIndex);
		}

		/**
		 * With an index, adding is an insert at that position, backed by ANFieldInsertItemN.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			return ANFieldInsertItemN(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetItemCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANFieldSetItemCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetItemCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANFieldRemoveItemAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANFieldRemoveItemRange(handle, index, count);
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
		 * Adds a field item.
		 * @param name The name of the field item.
		 * @param value The value as a string.
		 * @param typeName The type name of the field item.
		 * @return Index of the added field item in the Items.
		 */
		public int add(String name, String typeName, String value) {
			IntByReference index = new IntByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				// Arguments go to the native call as name, type name, value, which is the order of
				// this method's parameters.
				NResult.check(ANFieldAddItemExN(owner.getHandle(), hName.getHandle(), hTypeName.getHandle(), hValue.getHandle(), index));
				// Index the native side assigned to the new item.
				return index.getValue();
			} finally {
				// The three wrappers are disposed whether or not the native call succeeds.
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Inserts a field item into the Items at the specified position.
		 * @param index Index to insert the field entry to the Items.
		 * @param name The name of the field item.
		 * @param value The value as a string.
		 * @param typeName The type name of the field item.
		 */
		public void insert(int index, String name, String typeName, String value) {
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANFieldInsertItemExN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle(), hValue.getHandle()));
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Gets the field item name and type name.
		 * @param index The index entry whose name is obtained.
		 * @return The names of the field item.
		 */
		public ANFieldNamesResult getNames(int index) {
			HNStringByReference rhName = new HNStringByReference();
			HNStringByReference rhTypeName = new HNStringByReference();
			NResult.check(ANFieldGetItemNameN(owner.getHandle(), index, rhName, rhTypeName));
			HNString hName = rhName.getValue();
			HNString hTypeName = rhTypeName.getValue();
			try {
				// ANFieldNamesResult takes the type name first, so the out-values are passed in the
				// reverse of the native call's order.
				return new ANFieldNamesResult(NTypes.toString(hTypeName), NTypes.toString(hName));
			} finally {
				NTypes.free(hName);
				NTypes.free(hTypeName);
			}
		}

		/**
		 * Sets the field item name and type name.
		 * @param index The index of the entry whose name is set.
		 * @param name The name of the field entry.
		 * @param typeName The field type name of the field entry.
		 */
		public void setName(int index, String name, String typeName) {
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANFieldSetItemNameN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle()));
			} finally {
				hName.dispose();
				hTypeName.dispose();
			}
		}

		/**
		 * Gets the field item as uninterpreted (binary) data bytes.
		 * @param index The index of the obtained field item.
		 * @return The binary data bytes as an NBuffer.
		 */
		public NBuffer getData(int index) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANFieldGetItemDataN(owner.getHandle(), index, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// The returned NBuffer takes over the handle; hValue is nulled so the finally
				// block does not release it, while a failed wrap still unreferences it.
				NBuffer buffer = NObject.fromHandle(hValue, true, true, NBuffer.class);
				hValue = null;
				return buffer;
			} finally {
				NObject.unref(hValue);
			}
		}

	}
	////// End Items

	////// Begin SubFields
	public static final class SubFieldCollection extends NObjectCollection<ANSubField> {

		/**
		 * Subfields of the owning field as ANSubField objects. New subfields are created from
		 * strings by add and insert; setting, adding existing objects, clearing and removal by
		 * value throw UnsupportedOperationException.
		 */
		SubFieldCollection(ANField owner) {
			super(ANSubField.class, owner);
		}

		/**
		 * Adds a new SubField object and sets the field content appropriately.
		 * @param value The value of the new sub field as string.
		 * @return The added sub field.
		 */
		public ANSubField add(String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			try {
				// No index out-parameter is requested (null); the caller gets the new subfield
				// itself.
				NResult.check(ANFieldAddSubFieldN(owner.getHandle(), hValue.getHandle(), null, rhField));
				HNObject hSubField = rhField.getValue();
				try {
					// The inner try releases the new subfield's handle if wrapping fails; the
					// outer try disposes the string wrapper in every case.
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			} finally {
				hValue.dispose();
			}
		}

		/**
		 * Adds a new SubField object and sets the field content appropriately.
		 * @param name The name of the field entry.
		 * @param value The value of the new sub field as string.
		 * @return The added sub field.
		 */
		public ANSubField add(String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			try {
				// Same as add(String) but also passes the name, ahead of the value.
				NResult.check(ANFieldAddSubFieldExN(owner.getHandle(), hName.getHandle(), hValue.getHandle(), null, rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			} finally {
				hValue.dispose();
				hName.dispose();
			}
		}

		/**
		 * Inserts a new SubField object.
		 * @param index The index entry to add a field entry to the SubFields.
		 * @param value The value of the new sub field as string.
		 * @return The inserted sub field.
		 */
		public ANSubField add(int index, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			try {
				// This overload inserts at index; the insert native has no index out-parameter, so
				// only the subfield comes back.
				NResult.check(ANFieldInsertSubFieldN(owner.getHandle(), index, hValue.getHandle(), rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			} finally {
				hValue.dispose();
			}
		}

		/**
		 * Inserts a new SubField object.
		 * @param index The index entry to add a field entry to the SubFields.
		 * @param name The name of the field entry.
		 * @param value The value of the new sub field as string.
		 * @return The inserted sub field.
		 */
		public ANSubField insert(int index, String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			try {
				NResult.check(ANFieldInsertSubFieldExN(owner.getHandle(), index, hName.getHandle(), hValue.getHandle(), rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			} finally {
				hValue.dispose();
				hName.dispose();
			}
		}

		@Override
		protected boolean supportsRemoveRange() {
			return true;
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// Elements are fetched through ANFieldGetSubFieldEx, which returns the subfield handle
			// for index.
			return ANFieldGetSubFieldEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetSubFieldCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANFieldSetSubFieldCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetSubFieldCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANFieldRemoveSubFieldAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANFieldRemoveSubFieldRange(handle, index, count);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<ANSubField> values, int valuesLength) {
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
	////// End SubFields

	////// Begin Members
	private ItemCollection items = new ItemCollection(this);
	/**
	 * Both collections are created once with the wrapper and returned as-is by getItems and
	 * getSubFields; they use this field's handle on every call.
	 */
	private SubFieldCollection subFields = new SubFieldCollection(this);

	/**
	 * Private, so within this class ANField instances come from the type-map factory registered in
	 * the static block.
	 */
	private ANField(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the field value.
	 * @return The data as a string.
	 */
	public String getValue() {
		HNStringByReference rhValue = new HNStringByReference();
		// The returned string handle is freed after conversion, including when conversion throws.
		NResult.check(ANFieldGetValueN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Sets the field value.
	 * @param value The value as a string.
	 */
	public void setValue(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANFieldSetValueN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Gets the binary data bytes.
	 * @return The decoded binary data bytes as an NBuffer.
	 */
	public NBuffer getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFieldGetDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer buffer = fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return buffer;
		} finally {
			unref(hValue);
		}
	}

	@Override
	public final ANRecord getOwner() {
		// The cast throws ClassCastException if the owner is not an ANRecord.
		return (ANRecord) super.getOwner();
	}

	/**
	 * Gets the field item collection.
	 * @return The field item collection.
	 */
	public ItemCollection getItems() {
		return items;
	}

	/**
	 * Gets field's subfield collection.
	 * @return Field's subfield collection.
	 */
	public SubFieldCollection getSubFields() {
		return subFields;
	}

	/**
	 * Gets the field number.
	 * <p>See {@link #getHeader()} for details.</p> 
	 * @return The field number.
	 */
	public int getNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANFieldGetNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the field header as a string.
	 * @return The field header as a string.
	 */
	public String getHeader() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetHeader(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Gets this field’s name.
	 * <p>Calling {@link #setName(String)} sets this field’s name.</p>
	 * @return This field’s name as a string.
	 */
	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetNameN(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Sets this field’s name.
	 * <p>Calling {@link #getName()} gets this field’s name.</p>
	 * @param name The name to be set as a string.
	 */
	public void setName(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(ANFieldSetNameN(getHandle(), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	////// Begin Natives
	private static native int ANFieldGetItemCount(HNObject handle, IntByReference rValue);

	/**
	 * Every native returns a status code that callers pass to NResult.check; results come back
	 * through the ByReference parameters.
	 */
	private static native int ANFieldGetItemCapacity(HNObject handle, IntByReference rValue);

	private static native int ANFieldSetItemCapacity(HNObject handle, int value);

	private static native int ANFieldGetItemN(HNObject handle, int index, HNStringByReference rhValue);

	private static native int ANFieldSetItemN(HNObject handle, int index, HNString hValue);

	private static native int ANFieldGetItemDataN(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ANFieldAddItemN(HNObject handle, HNString hValue, IntByReference rIndex);

	private static native int ANFieldAddItemExN(HNObject handle, HNString hName, HNString hTypeName, HNString hValue, IntByReference rIndex);

	private static native int ANFieldInsertItemN(HNObject handle, int index, HNString hValue);

	private static native int ANFieldInsertItemExN(HNObject handle, int index, HNString hName, HNString hTypeName, HNString hValue);

	private static native int ANFieldRemoveItemAt(HNObject handle, int index);

	private static native int ANFieldRemoveItemRange(HNObject handle, int index, int count);

	private static native int ANFieldGetItemNameN(HNObject handle, int index, HNStringByReference rhName, HNStringByReference rhTypeName);

	private static native int ANFieldSetItemNameN(HNObject handle, int index, HNString hName, HNString hTypeName);

	private static native int ANFieldGetSubFieldCount(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetSubFieldEx(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ANFieldGetSubFieldCapacity(HNObject handle, IntByReference rValue);

	private static native int ANFieldSetSubFieldCapacity(HNObject handle, int value);

	private static native int ANFieldAddSubFieldN(HNObject handle, HNString hValue, IntByReference rIndex, HNObjectByReference rhField);

	private static native int ANFieldAddSubFieldExN(HNObject handle, HNString hName, HNString hValue, IntByReference rIndex, HNObjectByReference rhField);

	private static native int ANFieldInsertSubFieldN(HNObject handle, int index, HNString hValue, HNObjectByReference rhField);

	private static native int ANFieldInsertSubFieldExN(HNObject handle, int index, HNString hName, HNString hValue, HNObjectByReference rhField);

	private static native int ANFieldRemoveSubFieldAt(HNObject handle, int index);

	private static native int ANFieldRemoveSubFieldRange(HNObject handle, int index, int count);

	private static native int ANFieldGetValueN(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldSetValueN(HNObject handle, HNString hValue);

	private static native int ANFieldGetDataN(HNObject handle, HNObjectByReference rhValue);

	private static native int ANFieldGetNumber(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetHeader(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldGetNameN(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldSetNameN(HNObject handle, HNString hName);
	////// End Natives

	public static final class ANFieldNamesResult {
		private String typeName;
		private String itemName;

		/**
		 * Only getNames creates instances; the fields are never changed afterwards.
		 */
		private ANFieldNamesResult(String typeName, String itemName) {
			this.typeName = typeName;
			this.itemName = itemName;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getItemName() {
			return itemName;
		}

	}
}
