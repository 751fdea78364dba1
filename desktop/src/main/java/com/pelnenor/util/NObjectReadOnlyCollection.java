package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;

import java.util.List;

/**
 * A read-only list of native objects kept by an owner object.
 */
public abstract class NObjectReadOnlyCollection<E extends NObject> extends NCollectionBase<E> {

	private final Class<E> cls;

	protected NObjectReadOnlyCollection(Class<E> cls, NObject owner) {
		super(owner);
		this.cls = cls;
	}

	protected abstract int getNative(HNObject handle, int index, HNObjectByReference rhValue);

	protected abstract int getAllNative(HNObject handle, NObjectArray<E> values, int valuesLength);

	/**
	 * Whether the wrappers of the items are cached, so that reading an item twice gives the same
	 * wrapper.
	 */
	protected boolean isCache() {
		return true;
	}

	@Override
	public E get(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		return getObject(getNative(getOwnerHandle(), index, rhValue), rhValue, isCache(), cls);
	}

	/**
	 * Returns the position of the item with this handle, or -1 when there is none.
	 */
	protected int indexOf(HNObject hValue) {
		int count = size();
		for (int i = 0; i < count; i++) {
			HNObjectByReference rhItem = new HNObjectByReference();
			NResult.check(getNative(getOwnerHandle(), i, rhItem));
			HNObject hItem = rhItem.getValue();
			try {
				if (hItem != null && hItem.equals(hValue)) {
					return i;
				}
			} finally {
				NObject.unref(hItem);
			}
		}
		return -1;
	}

	@Override
	public E[] toArray() {
		return toObjectArray(this, isCache(), cls);
	}

	@Override
	List<E> toItems(Pointer arItems, int count) {
		return toObjectItems(arItems, count, isCache(), cls);
	}
}
