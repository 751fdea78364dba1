/*
 * Moves strings between Java and an owner's native list of string handles. Reads copy each
 * returned handle into a Java String and then free the handle. Writes wrap the Java string in an
 * NStringWrapper whose handle lives only for the native call and is disposed in a finally block.
 * Appends use addWithOutIndexNative when the subclass says so, and otherwise the plain append
 * addNative.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings kept by an owner object; the strings cross as native string handles.
 */
public abstract class StringCollection extends NMutableCollectionBase<String> {

	protected StringCollection(NObject owner) {
		super(owner);
	}

	protected abstract int getNative(HNObject handle, int index, HNStringByReference rhValue);

	protected abstract int getAllNative(HNObject handle, StringArray values, int valuesLength);

	protected abstract int setNative(HNObject handle, int index, HNString hValue);

	protected abstract int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, HNString hValue);

	protected abstract int addNative(HNObject handle, int index, HNString hValue);

	protected abstract int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex);

	@Override
	public String get(int index) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(getNative(getOwnerHandle(), index, rhValue));
		// The handle from getNative belongs to this method, and it is freed after conversion even
		// if the conversion throws.
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	@Override
	public String set(int index, String element) {
		String value = get(index);
		NStringWrapper hValue = new NStringWrapper(element);
		try {
			NResult.check(setNative(getOwnerHandle(), index, hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
		return value;
	}

	@Override
	public boolean add(String e) {
		NStringWrapper hValue = new NStringWrapper(e);
		try {
			if (supportsAddWithOutIndex()) {
				// The index the native side assigns is ignored; add returns true whichever branch
				// runs.
				NResult.check(addWithOutIndexNative(getOwnerHandle(), hValue.getHandle(), new IntByReference()));
			} else {
				NResult.check(addNative(getOwnerHandle(), hValue.getHandle()));
			}
		} finally {
			hValue.dispose();
		}
		return true;
	}

	@Override
	public void add(int index, String element) {
		NStringWrapper hValue = new NStringWrapper(element);
		try {
			NResult.check(addNative(getOwnerHandle(), index, hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	@Override
	List<String> toItems(Pointer arItems, int count) {
		List<String> items = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			// Entries are pointer-sized handles in a row: with 8-byte pointers, item 3 is read at
			// byte 24. These handles are not freed here, so they stay with the caller of toItems.
			items.add(NTypes.toString(new HNString(arItems.getPointer((long) i * Native.POINTER_SIZE))));
		}
		return items;
	}
}
