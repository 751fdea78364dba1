/*
 * Declares the native hooks for a list that belongs to one item of a base collection. Each call
 * takes the owner handle, then a base index that names the item, then the index within that item's
 * list. The constructor keeps only the owner and does not store the element class, the structure
 * class or the base collection. All three supports methods return false, so a subclass that
 * implements getAll, getAllOut or addWithOutIndex must override the matching one.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.lang.NObject;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * A list of values of type E for each item of a base collection of B items, for example the
 * vertices of each segment. Every native function takes the base index that selects the item.
 */
public abstract class NStructureArrayCollection<E, S extends NStructure<E>, B> {

	protected final NObject owner;

	protected NStructureArrayCollection(Class<E> cls, Class<S> dataCls, NObject owner, NStructureCollection<B, ?> base) {
		this.owner = owner;
	}

	protected abstract int sizeNative(HNObject handle, int baseIndex, IntByReference rValue);

	protected abstract int getCapacityNative(HNObject handle, int baseIndex, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject handle, int baseIndex, int value);

	protected abstract int getNative(HNObject handle, int baseIndex, int index, S value);

	protected abstract int getAllNative(HNObject handle, int baseIndex, NStructureArray<E, S> values, int valuesLength);

	/**
	 * Unlike getAllNative, which fills an array the caller sized, this returns a native array and
	 * its count through rarValues and rValueCount.
	 */
	protected abstract int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int setNative(HNObject handle, int baseIndex, int index, S value);

	protected abstract int addNative(HNObject handle, int baseIndex, S value);

	protected abstract int addNative(HNObject handle, int baseIndex, int index, S value);

	protected abstract int addWithOutIndexNative(HNObject handle, int baseIndex, S value, IntByReference rIndex);

	protected abstract int removeNative(HNObject handle, int baseIndex, int index);

	protected abstract int removeRangeNative(HNObject handle, int baseIndex, int index, int count);

	protected abstract int clearNative(HNObject handle, int baseIndex);

	protected boolean supportsGetAll() {
		return false;
	}

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected boolean supportsAddWithOutIndex() {
		return false;
	}
}
