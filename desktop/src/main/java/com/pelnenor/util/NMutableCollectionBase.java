package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.ptr.IntByReference;

/**
 * Common part of the collections whose native list can be changed: removal and clearing.
 */
abstract class NMutableCollectionBase<E> extends NCollectionBase<E> {

	NMutableCollectionBase(NObject owner) {
		super(owner);
	}

	protected abstract int getCapacityNative(HNObject handle, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject handle, int value);

	protected abstract int removeNative(HNObject handle, int index);

	protected abstract int removeRangeNative(HNObject handle, int index, int count);

	protected abstract int clearNative(HNObject handle);

	/**
	 * Whether appending goes through addWithOutIndexNative.
	 */
	protected boolean supportsAddWithOutIndex() {
		return false;
	}

	/**
	 * Whether removeRangeNative removes a range in one call; otherwise items are removed one by
	 * one.
	 */
	protected boolean supportsRemoveRange() {
		return false;
	}

	/**
	 * Whether getAllNative fills a caller-allocated array.
	 */
	protected boolean supportsGetAll() {
		return false;
	}

	@Override
	public E remove(int index) {
		E value = get(index);
		NResult.check(removeNative(getOwnerHandle(), index));
		return value;
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		if (supportsRemoveRange()) {
			NResult.check(removeRangeNative(getOwnerHandle(), fromIndex, toIndex - fromIndex));
		} else {
			super.removeRange(fromIndex, toIndex);
		}
	}

	@Override
	public void clear() {
		NResult.check(clearNative(getOwnerHandle()));
	}
}
