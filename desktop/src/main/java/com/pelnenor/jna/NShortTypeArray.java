package com.pelnenor.jna;

import com.pelnenor.lang.NShortType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Memory;
import com.sun.jna.PointerType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A native array of 2-byte values for native code to fill, read back as NShortType objects.
 */
public final class NShortTypeArray<T extends NShortType> extends PointerType {

	private Class<T> cls;
	private int length;
	private Memory memory;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public NShortTypeArray() {
	}

	public NShortTypeArray(Class<T> cls, int length) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		if (length < 0) {
			throw new IllegalArgumentException("length");
		}
		this.cls = cls;
		this.length = length;
		if (length != 0) {
			memory = new Memory(2L * length);
			memory.clear();
			setPointer(memory);
		}
	}

	public int length() {
		return length;
	}

	/**
	 * The first count values, count being at most the length.
	 */
	@SuppressWarnings("unchecked")
	public T[] getObjectArray(int count) {
		if (count < 0 || count > length) {
			throw new IllegalArgumentException("count");
		}
		Constructor<T> constructor = NTypeMap.getShortTypeConstructor(cls);
		T[] values = (T[]) Array.newInstance(cls, count);
		try {
			for (int i = 0; i < count; i++) {
				values[i] = constructor.newInstance(memory.getShort(2L * i));
			}
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	public void dispose() {
		setPointer(null);
		memory = null;
		length = 0;
	}
}
