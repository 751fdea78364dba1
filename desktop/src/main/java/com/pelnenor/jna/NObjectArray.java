package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;

/**
 * A native array of object handles, passed to native functions as its address. Arrays made from
 * Java objects are allocated with the C allocator (malloc), so that {@link #detach} can hand them
 * to native code, which frees them with free() after releasing the elements.
 */
public final class NObjectArray<T extends NObject> extends PointerType {

	private Class<T> cls;
	private int length;
	private boolean ownsElements;
	private boolean ownsArray;
	private boolean cache;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public NObjectArray() {
	}

	/**
	 * Copies the handles of the objects, without taking references; null elements give null
	 * handles.
	 */
	public NObjectArray(Class<T> cls, T[] objects) {
		this(cls, allocate(objects == null ? 0 : objects.length), objects == null ? 0 : objects.length, false, true, false);
		for (int i = 0; i < length; i++) {
			getPointer().setPointer((long) i * Native.POINTER_SIZE, objects[i] == null ? null : objects[i].getHandle().getPointer());
		}
	}

	/**
	 * Takes over a native array and the references of its elements.
	 */
	public NObjectArray(Class<T> cls, Pointer array, int length) {
		this(cls, array, length, true, true, false);
	}

	/**
	 * Wraps a native array of length handles.
	 *
	 * @param ownsElements whether dispose releases the element references
	 * @param ownsArray whether dispose frees the array itself
	 * @param cache whether getObjectArray shares cached wrappers (see {@link NObject#fromHandle(com.pelnenor.jna.HNObject, boolean, boolean, Class)})
	 */
	public NObjectArray(Class<T> cls, Pointer array, int length, boolean ownsElements, boolean ownsArray, boolean cache) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		if (length < 0 || (array == null && length != 0)) {
			throw new IllegalArgumentException("length");
		}
		this.cls = cls;
		this.length = length;
		this.ownsElements = ownsElements;
		this.ownsArray = ownsArray;
		this.cache = cache;
		setPointer(array);
	}

	private static Pointer allocate(int length) {
		if (length < 0) {
			throw new IllegalArgumentException("length");
		}
		return length == 0 ? null : new Pointer(Native.malloc((long) length * Native.POINTER_SIZE));
	}

	private HNObject get(int index) {
		Pointer p = getPointer().getPointer((long) index * Native.POINTER_SIZE);
		return p == null ? null : new HNObject(p);
	}

	public int length() {
		return length;
	}

	/**
	 * Wraps each element; the wrappers take their own references.
	 */
	@SuppressWarnings("unchecked")
	public T[] getObjectArray() {
		T[] values = (T[]) Array.newInstance(cls, length);
		for (int i = 0; i < length; i++) {
			values[i] = NObject.fromHandle(get(i), false, cache, cls);
		}
		return values;
	}

	/**
	 * Writes the handles of values into the first slots, each with a new reference for the
	 * holder of the array, except in an array made from Java objects (which holds none). Values
	 * beyond the array's length are not written.
	 *
	 * @return the number of values given
	 */
	public int setObjectArray(T[] values) {
		int count = values == null ? 0 : values.length;
		for (int i = 0; i < Math.min(count, length); i++) {
			HNObject hOld = get(i);
			HNObject hNew = NObject.toHandle(values[i]);
			if (hNew != null && (ownsElements || !ownsArray)) {
				NObject.ref(hNew);
			}
			getPointer().setPointer((long) i * Native.POINTER_SIZE, hNew == null ? null : hNew.getPointer());
			if (ownsElements) {
				NObject.unref(hOld);
			}
		}
		return count;
	}

	/**
	 * Hands the array and a reference to each element to the out-parameters; this wrapper is
	 * left empty.
	 */
	public void detach(PointerByReference rArray, IntByReference rCount) {
		if (!ownsArray && length != 0) {
			throw new IllegalStateException("The array is not owned and can not be detached");
		}
		if (!ownsElements) {
			for (int i = 0; i < length; i++) {
				HNObject h = get(i);
				if (h != null) {
					NObject.ref(h);
				}
			}
		}
		rArray.setValue(getPointer());
		rCount.setValue(length);
		setPointer(null);
		length = 0;
	}

	public void dispose() {
		Pointer array = getPointer();
		setPointer(null);
		if (array == null) {
			return;
		}
		if (ownsElements && ownsArray) {
			NObject.unrefArray(array, length);
		} else if (ownsElements) {
			NObject.unrefElements(array, length);
		} else if (ownsArray) {
			Native.free(Pointer.nativeValue(array));
		}
		length = 0;
	}
}
