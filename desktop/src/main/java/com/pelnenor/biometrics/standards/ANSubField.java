/*
 * Wraps a native subfield object and its ordered list of string items, and sends every read and
 * write to native functions bound in the static block. The scalar accessors and the nested
 * ItemCollection both pass this object's handle to those functions and hand each returned status
 * to NResult.check. Strings going in are wrapped in NStringWrapper and disposed in finally blocks.
 * Strings coming back are converted and then freed. Object handles coming back are wrapped as
 * NBuffer or NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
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
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The constructor is private, so instances come only from the FromHandle factory registered below;
 * each one holds one ItemCollection bound to itself.
 */
public final class ANSubField extends NObject {

	/**
	 * Two names read back for one item by ItemCollection.getNames; the constructor takes the type
	 * name first, then the item name.
	 */
	public static final class ANSubFieldNamesResult {
	
		private String typeName;
		private String itemName;
		
		private ANSubFieldNamesResult(String typeName, String itemName) {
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

	/**
	 * List view over the subfield's string items, kept in native code rather than in Java storage.
	 * Get, set, append, insert at index, single and range removal, capacity and size have native
	 * counterparts. Clear, bulk reads, removal by value, the index-less addNative and change
	 * notifications throw UnsupportedOperationException.
	 */
	public static final class ItemCollection extends StringCollection {

		/**
		 * Package-private, so only ANSubField builds it, passing itself as the owner whose handle
		 * every call below uses.
		 */
		ItemCollection(ANSubField owner) {
			super(owner);
		}

		/**
		 * Appending is backed by addWithOutIndexNative, which gets the new item's index from
		 * ANSubFieldAddItemN; the addNative overload without an index throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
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
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return ANSubFieldGetItemN(handle, index, rhValue);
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
			return ANSubFieldSetItemN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			return ANSubFieldAddItemN(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			return ANSubFieldInsertItemN(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANSubFieldGetItemCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANSubFieldSetItemCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANSubFieldGetItemCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANSubFieldRemoveItemAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANSubFieldRemoveItemRange(handle, index, count);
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
		 * Appends an item that carries a name and a type name besides its value, and returns the
		 * index the native call wrote into rIndex. All three wrappers are disposed in finally,
		 * whether or not the call succeeds.
		 */
		public int add(String name, String typeName, String value) {
			IntByReference rIndex = new IntByReference();
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANSubFieldAddItemExN(owner.getHandle(), hName.getHandle(), hTypeName.getHandle(), hValue.getHandle(), rIndex));
				return rIndex.getValue();
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}
		
		/**
		 * Same as add, but at the given position, so no index comes back.
		 */
		public void insert(int index, String name, String typeName, String value) {
			NStringWrapper hValue = new NStringWrapper(value);
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANSubFieldInsertItemExN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle(), hValue.getHandle()));
			} finally {
				hValue.dispose();
				hName.dispose();
				hTypeName.dispose();
			}
		}
		
		/**
		 * The native call hands back two strings that this method frees itself. Both are converted
		 * before being freed in finally, and the type name is passed first to match the
		 * constructor's parameter order.
		 */
		public ANSubFieldNamesResult getNames(int index) {
			HNStringByReference rhName = new HNStringByReference();
			HNStringByReference rhTypeName = new HNStringByReference();
			NResult.check(ANSubFieldGetItemNameN(owner.getHandle(), index, rhName, rhTypeName));
			try {
				return new ANSubFieldNamesResult(NTypes.toString(rhTypeName.getValue()), NTypes.toString(rhName.getValue()));
			} finally {
				NTypes.free(rhName.getValue());
				NTypes.free(rhTypeName.getValue());
			}
		}
		
		public void setName(int index, String name, String typeName) {
			NStringWrapper hName = new NStringWrapper(name);
			NStringWrapper hTypeName = new NStringWrapper(typeName);
			try {
				NResult.check(ANSubFieldSetItemNameN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle()));
			} finally {
				hName.dispose();
				hTypeName.dispose();
			}	
		}
		
		/**
		 * Returns the item's raw data as an NBuffer built from the handle the native call returns.
		 */
		public NBuffer getData(int index) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANSubFieldGetItemDataN(owner.getHandle(), index, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NBuffer buffer = NObject.fromHandle(hValue, true, true, NBuffer.class);
				// Nulling the local once the buffer exists means finally unrefs the raw handle
				// only if fromHandle threw; otherwise the handle is left to the returned buffer.
				hValue = null;
				return buffer;
			} finally {
				NObject.unref(hValue);
			}
		}
	}
	
	static {
		// Binds this class's native methods to the biometrics library, including those the nested
		// ItemCollection calls, before any of them can run.
		Native.register(ANSubField.class, NBiometrics.NATIVE_LIBRARY);
		// The callback fetches the native type, and the factory wraps a handle in a new ANSubField
		// with claimHandle false. ANField.class, the type getOwner casts to, is passed alongside.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSubFieldTypeOf(rhValue);
			}
		}, ANSubField.class, new FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new ANSubField(handle, false);
			}
		}, ANField.class);
	}
	
	private static native int ANSubFieldTypeOf(HNObjectByReference rhValue);
	
	private static native int ANSubFieldGetValueN(HNObject handle, HNStringByReference rhValue);

	private static native int ANSubFieldGetDataN(HNObject handle, HNObjectByReference rhValue);

	private static native int ANSubFieldSetValueN(HNObject handle, HNString hValue);
	
	private static native int ANSubFieldGetNameN(HNObject handle, HNStringByReference rhValue);

	private static native int ANSubFieldSetNameN(HNObject handle, HNString hName);
	
	private static native int ANSubFieldGetItemCount(HNObject handle, IntByReference rValue);

	private static native int ANSubFieldGetItemCapacity(HNObject handle, IntByReference rValue);

	private static native int ANSubFieldSetItemCapacity(HNObject handle, int value);
	
	private static native int ANSubFieldGetItemN(HNObject handle, int index, HNStringByReference rhValue);

	private static native int ANSubFieldSetItemN(HNObject handle, int index, HNString hValue);

	private static native int ANSubFieldGetItemDataN(HNObject handle, int index, HNObjectByReference rhValue);
	
	private static native int ANSubFieldAddItemN(HNObject handle, HNString hValue, IntByReference rIndex);
	
	private static native int ANSubFieldAddItemExN(HNObject handle, HNString hName, HNString hTypeName, HNString hValue, IntByReference rIndex);

	private static native int ANSubFieldInsertItemN(HNObject handle, int index, HNString hValue);

	private static native int ANSubFieldInsertItemExN(HNObject handle, int index, HNString hName, HNString hTypeName, HNString hValue);
	
	private static native int ANSubFieldRemoveItemAt(HNObject handle, int index);
	
	private static native int ANSubFieldRemoveItemRange(HNObject handle, int index, int count);
	
	private static native int ANSubFieldGetItemNameN(HNObject handle, int index, HNStringByReference rhName, HNStringByReference rhTypeName);
	
	private static native int ANSubFieldSetItemNameN(HNObject handle, int index, HNString hName, HNString hTypeName);

	/**
	 * Wraps the native type descriptor in an NType and nulls the local afterwards, so finally
	 * unrefs the handle only if wrapping failed.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSubFieldTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}	
	
	/**
	 * Built once per instance with this as owner; getItems returns this same collection every
	 * time.
	 */
	private ItemCollection items = new ItemCollection(this);
	
	private ANSubField(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The native string is freed in finally, so it is released even if conversion throws.
	 */
	public String getValue() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANSubFieldGetValueN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setValue(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(ANSubFieldSetValueN(getHandle(), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANSubFieldGetNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}
	
	/**
	 * Same wrap-then-null pattern as ItemCollection.getData, for the subfield's own data.
	 */
	public NBuffer getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSubFieldGetDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer buffer = fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return buffer;
		} finally {
			unref(hValue);
		}
	}

	public void setName(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(ANSubFieldSetNameN(getHandle(), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Narrows the inherited owner to ANField; a non-null owner of another type would fail the
	 * cast.
	 */
	@Override
	public final ANField getOwner() {
		return (ANField) super.getOwner();
	}

	public ItemCollection getItems() {
		return items;
	}

}
