/*
 * Moves values of type E between Java and an owner's native list by filling a new structure S for
 * each call. Every get, set and add makes S, fills it through setObject or the native side, then
 * frees its content and the structure itself in nested finally blocks. Both are therefore released
 * even when the native call fails. Removal and clearing come from the shared mutable base.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values kept by an owner object; each value crosses as a native structure S.
 */
public abstract class NStructureCollection<E, S extends NStructure<E>> extends NMutableCollectionBase<E> {

	private final Class<S> dataCls;

	protected NStructureCollection(Class<E> cls, Class<S> dataCls, NObject owner) {
		super(owner);
		this.dataCls = dataCls;
	}

	protected abstract int getNative(HNObject handle, int index, S value);

	protected abstract int getAllNative(HNObject handle, NStructureArray<E, S> values, int valuesLength);

	protected abstract int setNative(HNObject handle, int index, S value);

	protected abstract int addWithOutIndexNative(HNObject handle, S value, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, S value);

	protected abstract int addNative(HNObject handle, int index, S value);

	private S newData() {
		try {
			// S needs a public no-argument constructor; without one, every access fails with an
			// IllegalStateException that wraps the reflection error.
			return dataCls.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A structure filled by the native side owns its content, which is freed once the value is
	 * read.
	 */
	@Override
	public E get(int index) {
		S data = newData();
		try {
			NResult.check(getNative(getOwnerHandle(), index, data));
			try {
				return data.getObject();
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
	}

	@Override
	public E set(int index, E element) {
		// The old value is read before the native set replaces it, because List.set must return
		// it.
		E value = get(index);
		S data = newData();
		try {
			data.setObject(element);
			try {
				NResult.check(setNative(getOwnerHandle(), index, data));
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
		return value;
	}

	@Override
	public boolean add(E e) {
		S data = newData();
		try {
			data.setObject(e);
			try {
				// When supportsAddWithOutIndex is true, the native side returns the new index
				// through rIndex, and that index is discarded here.
				if (supportsAddWithOutIndex()) {
					NResult.check(addWithOutIndexNative(getOwnerHandle(), data, new IntByReference()));
				} else {
					NResult.check(addNative(getOwnerHandle(), data));
				}
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
		return true;
	}

	@Override
	public void add(int index, E element) {
		S data = newData();
		try {
			data.setObject(element);
			try {
				NResult.check(addNative(getOwnerHandle(), index, data));
			} finally {
				data.disposeContent();
			}
		} finally {
			data.dispose();
		}
	}

	/**
	 * The items of a notification are copied out of the native array; their content stays with
	 * the native side.
	 */
	@Override
	List<E> toItems(Pointer arItems, int count) {
		List<E> items = new ArrayList<E>(count);
		for (int i = 0; i < count; i++) {
			S data = newData();
			try {
				// Items lie back to back, each size bytes long: for size 16, item i = 2 starts at
				// byte 32. Only the bytes are copied and disposeContent is not called, so the
				// native content is left in place.
				int size = (int) data.size();
				data.write(0, arItems.getByteArray((long) i * size, size), 0, size);
				items.add(data.getObject());
			} finally {
				data.dispose();
			}
		}
		return items;
	}
}
