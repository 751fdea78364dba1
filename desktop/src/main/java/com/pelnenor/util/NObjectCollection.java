package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * A list of native objects kept by an owner object. The owner's list holds its own reference to
 * each item.
 */
public abstract class NObjectCollection<E extends NObject> extends NMutableCollectionBase<E> {

	private final Class<E> cls;

	protected NObjectCollection(Class<E> cls, NObject owner) {
		super(owner);
		this.cls = cls;
	}

	protected abstract int getNative(HNObject handle, int index, HNObjectByReference rhValue);

	protected abstract int getAllNative(HNObject handle, NObjectArray<E> values, int valuesLength);

	protected abstract int setNative(HNObject handle, int index, HNObject hValue);

	protected abstract int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, int index, HNObject hValue);

	protected abstract int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex);

	/**
	 * Object lists have no plain append function, so appending goes through
	 * addWithOutIndexNative unless a subclass says otherwise; then it inserts at the end.
	 */
	@Override
	protected boolean supportsAddWithOutIndex() {
		return true;
	}

	@Override
	public E get(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		return getObject(getNative(getOwnerHandle(), index, rhValue), rhValue, true, cls);
	}

	@Override
	public E set(int index, E element) {
		E value = get(index);
		NResult.check(setNative(getOwnerHandle(), index, NObject.toHandle(element)));
		return value;
	}

	@Override
	public boolean add(E e) {
		if (supportsAddWithOutIndex()) {
			NResult.check(addWithOutIndexNative(getOwnerHandle(), NObject.toHandle(e), new IntByReference()));
		} else {
			NResult.check(addNative(getOwnerHandle(), size(), NObject.toHandle(e)));
		}
		return true;
	}

	@Override
	public void add(int index, E element) {
		NResult.check(addNative(getOwnerHandle(), index, NObject.toHandle(element)));
	}

	/**
	 * Appends a copy of value, so the list does not share the item with the caller.
	 */
	@SuppressWarnings("unchecked")
	public void addCopy(E value) {
		E copy;
		try {
			copy = (E) value.clone();
		} catch (CloneNotSupportedException e) {
			throw new UnsupportedOperationException(e);
		}
		try {
			add(copy);
		} finally {
			copy.dispose();
		}
	}

	@Override
	public E[] toArray() {
		return toObjectArray(this, true, cls);
	}

	@Override
	List<E> toItems(Pointer arItems, int count) {
		return toObjectItems(arItems, count, true, cls);
	}
}
