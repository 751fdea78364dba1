/*
 * Shows a native list of integer codes as a java.util.List of enum constants. The constructor
 * builds a code-to-constant map once; reads fetch a code through the subclass's native function on
 * the owner's handle and decode it through that map, and writes send each constant's getValue
 * code, so the native side never sees ordinals.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of enumeration values kept by an owner object; the values cross as their native codes.
 */
public abstract class NEnumCollection<E extends Enum<E> & NEnum> extends NMutableCollectionBase<E> {

	/**
	 * Built once from cls; get and toItems both decode codes through it.
	 */
	private final Map<Integer, E> lookup;

	protected NEnumCollection(Class<E> cls, NObject owner) {
		super(owner);
		this.lookup = NTypes.getEnumMap(cls);
	}

	protected abstract int getNative(HNObject handle, int index, IntByReference rValue);

	protected abstract int getAllNative(HNObject handle, NEnumArray<E> values, int valuesLength);

	protected abstract int setNative(HNObject handle, int index, int value);

	protected abstract int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, int value);

	protected abstract int addNative(HNObject handle, int index, int value);

	protected abstract int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex);

	@Override
	public E get(int index) {
		IntByReference rValue = new IntByReference();
		NResult.check(getNative(getOwnerHandle(), index, rValue));
		return NTypes.getEnum(rValue.getValue(), lookup);
	}

	@Override
	public E set(int index, E element) {
		// The old element is read first because List.set must return it, which costs an extra
		// native call.
		E value = get(index);
		NResult.check(setNative(getOwnerHandle(), index, element.getValue()));
		return value;
	}

	@Override
	public boolean add(E e) {
		if (supportsAddWithOutIndex()) {
			// The index the native reports is discarded; either path returns true once the result
			// code checks.
			NResult.check(addWithOutIndexNative(getOwnerHandle(), e.getValue(), new IntByReference()));
		} else {
			NResult.check(addNative(getOwnerHandle(), e.getValue()));
		}
		return true;
	}

	@Override
	public void add(int index, E element) {
		NResult.check(addNative(getOwnerHandle(), index, element.getValue()));
	}

	@Override
	List<E> toItems(Pointer arItems, int count) {
		List<E> items = new ArrayList<E>(count);
		for (int i = 0; i < count; i++) {
			// Each code is a 4-byte int, so item i lies at byte offset 4·i: the third item (i = 2)
			// starts at offset 8.
			items.add(NTypes.getEnum(arItems.getInt(4L * i), lookup));
		}
		return items;
	}
}
