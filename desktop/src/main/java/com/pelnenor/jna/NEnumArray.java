package com.pelnenor.jna;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

import java.lang.reflect.Array;
import java.util.Map;

/**
 * A native array of enum values, each a 4-byte int.
 */
public final class NEnumArray<T extends Enum<T> & NEnum> extends PointerType {

	private Class<T> cls;
	private Map<Integer, T> map;
	private int length;
	private boolean ownsArray;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public NEnumArray() {
	}

	/**
	 * Wraps a native array that stays the caller's.
	 */
	public NEnumArray(Class<T> cls, Pointer array, int length) {
		this(cls, array, length, false);
	}

	/**
	 * Wraps a native array of length values.
	 *
	 * @param ownsArray whether dispose frees the array (with free())
	 */
	public NEnumArray(Class<T> cls, Pointer array, int length, boolean ownsArray) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		if (length < 0) {
			throw new IllegalArgumentException("length");
		}
		this.cls = cls;
		this.map = NTypes.getEnumMap(cls);
		this.length = array == null ? 0 : length;
		this.ownsArray = ownsArray;
		setPointer(array);
	}

	@SuppressWarnings("unchecked")
	public T[] getObjectArray() {
		T[] values = (T[]) Array.newInstance(cls, length);
		for (int i = 0; i < length; i++) {
			values[i] = NTypes.getEnum(getPointer().getInt(4L * i), map);
		}
		return values;
	}

	/**
	 * Writes the first values that fit into the array.
	 *
	 * @return the number of values given, which may be more than the array holds
	 */
	public int setObjectArray(T[] values) {
		int count = values == null ? 0 : values.length;
		for (int i = 0; i < Math.min(count, length); i++) {
			getPointer().setInt(4L * i, values[i].getValue());
		}
		return count;
	}

	public void dispose() {
		Pointer array = getPointer();
		setPointer(null);
		if (array != null && ownsArray) {
			Native.free(Pointer.nativeValue(array));
		}
		length = 0;
	}
}
