package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the collections that show a list kept by a native owner object. Each subclass
 * supplies the native functions of its list; this class reads the size and forwards change
 * notifications.
 */
abstract class NCollectionBase<E> extends AbstractList<E> {

	/**
	 * Native shape of a collection-changed notification. The new and old items come as native
	 * arrays in the element form of the collection (object handles, int values, structures or
	 * string handles); the native side keeps them alive for the duration of the call.
	 */
	interface NCollectionChangedCallback extends NCallback {

		int invoke(HNObject hObject, int action, Pointer arNewItems, int newItemCount, Pointer arOldItems, int oldItemCount, Pointer pParam);
	}

	/**
	 * The object whose list this collection shows; null for a list kept by the library itself.
	 */
	protected final NObject owner;

	/**
	 * The parameter of each registration is the owner and the listener. The owner is mapped to
	 * its collection through getObjectToCollection, which becomes the event source.
	 */
	private final NCollectionChangedCallback collectionChangedCallback = new NCollectionChangedCallback() {
		@Override
		public int invoke(HNObject hObject, int action, Pointer arNewItems, int newItemCount, Pointer arOldItems, int oldItemCount, Pointer pParam) {
			try {
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NCollectionBase<?> collection = (NCollectionBase<?>) getObjectToCollection().transform(p.getTarget(hObject, NObject.class));
				NCollectionChangeEvent event = new NCollectionChangeEvent(collection, NCollectionChangedAction.get(action),
						collection.toItems(arNewItems, newItemCount), collection.toItems(arOldItems, oldItemCount));
				((NCollectionChangeListener) p.getListener()).collectionChanged(event);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	NCollectionBase(NObject owner) {
		this.owner = owner;
	}

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int addCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected abstract int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	/**
	 * Maps the owner to this collection; used when a change notification arrives.
	 */
	protected abstract NTypes.TargetTransform getObjectToCollection();

	/**
	 * Whether getAllOutNative reads the whole list at once.
	 */
	protected boolean supportsGetAllOut() {
		return false;
	}

	/**
	 * Whether the native list reports its changes.
	 */
	protected boolean supportsCollectionChanged() {
		return false;
	}

	/**
	 * Converts count items of a native array passed to the collection-changed callback.
	 */
	abstract List<E> toItems(Pointer arItems, int count);

	final HNObject getOwnerHandle() {
		return NObject.toHandle(owner);
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(getOwnerHandle(), rValue));
		return rValue.getValue();
	}

	public void addCollectionChangeListener(NCollectionChangeListener listener) {
		if (!supportsCollectionChanged()) {
			throw new UnsupportedOperationException();
		}
		HNCallback hCallback = NTypes.createCallback(collectionChangedCallback, owner, listener);
		try {
			NResult.check(addCollectionChangedNative(getOwnerHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

	/**
	 * Builds the same registration as addCollectionChangeListener, so the native side can find it.
	 */
	public void removeCollectionChangeListener(NCollectionChangeListener listener) {
		if (!supportsCollectionChanged()) {
			throw new UnsupportedOperationException();
		}
		HNCallback hCallback = NTypes.createCallback(collectionChangedCallback, owner, listener);
		try {
			NResult.check(removeCollectionChangedNative(getOwnerHandle(), hCallback));
		} finally {
			NTypes.free(hCallback);
		}
	}

	/**
	 * Wraps an object handle returned by a get function; the wrapper takes over its reference.
	 */
	static <T extends NObject> T getObject(int result, HNObjectByReference rhValue, boolean cache, Class<T> cls) {
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			T value = NObject.fromHandle(hValue, true, cache, cls);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Reads an object collection into an array: at once through getAllOutNative when the
	 * collection supports it, else item by item.
	 */
	@SuppressWarnings("unchecked")
	static <T extends NObject> T[] toObjectArray(NCollectionBase<T> collection, boolean cache, Class<T> cls) {
		if (collection.supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(collection.getAllOutNative(collection.getOwnerHandle(), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NObjectArray<T> values = new NObjectArray<T>(cls, arhValues, valueCount, true, true, cache);
				arhValues = null;
				valueCount = 0;
				try {
					return values.getObjectArray();
				} finally {
					values.dispose();
				}
			} finally {
				NObject.unrefArray(arhValues, valueCount);
			}
		}
		T[] values = (T[]) Array.newInstance(cls, collection.size());
		for (int i = 0; i < values.length; i++) {
			values[i] = collection.get(i);
		}
		return values;
	}

	/**
	 * Wraps the object handles of a change notification without taking over their references.
	 */
	static <T extends NObject> List<T> toObjectItems(Pointer arhItems, int count, boolean cache, Class<T> cls) {
		List<T> items = new ArrayList<T>(count);
		for (int i = 0; i < count; i++) {
			items.add(NObject.fromHandle(new HNObject(arhItems.getPointer((long) i * Native.POINTER_SIZE)), false, cache, cls));
		}
		return items;
	}
}
