package com.pelnenor.jna;

import com.sun.jna.Memory;
import com.sun.jna.PointerType;

import java.lang.reflect.InvocationTargetException;

/**
 * A native array of structures of type S made from values of type T. The memory is released when
 * the array is collected; handles inside the elements stay with the native function it is
 * passed to.
 */
public final class NStructureArray<T, S extends NStructure<T>> extends PointerType {

	private Class<S> dataCls;
	private int length;
	private long elementSize;
	private Memory memory;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public NStructureArray() {
	}

	/**
	 * Converts the values into structures.
	 *
	 * @param cls the class of the values, which fixes T for callers
	 */
	public NStructureArray(Class<?> cls, Class<S> dataCls, T[] values) {
		this.dataCls = dataCls;
		this.length = values == null ? 0 : values.length;
		S data = newData();
		elementSize = data.size();
		data.dispose();
		if (length != 0) {
			memory = new Memory(elementSize * length);
			memory.clear();
			setPointer(memory);
		}
		for (int i = 0; i < length; i++) {
			data = newData();
			try {
				data.setObject(values[i]);
				memory.write(elementSize * i, data.getByteArray(0, (int) elementSize), 0, (int) elementSize);
			} finally {
				data.dispose();
			}
		}
	}

	private S newData() {
		try {
			return dataCls.getConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	public int length() {
		return length;
	}
}
