package com.pelnenor.jna;

import com.sun.jna.Memory;
import com.sun.jna.PointerType;

/**
 * A native array of size_t values copied from Java ints.
 */
public final class NativeSizeArray extends PointerType {

	private int length;
	private Memory memory;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public NativeSizeArray() {
	}

	/**
	 * @param unsigned whether negative values are refused, as sizes are unsigned
	 */
	public NativeSizeArray(int[] values, boolean unsigned) {
		length = values == null ? 0 : values.length;
		if (length != 0) {
			memory = new Memory((long) length * NativeSize.SIZE);
			for (int i = 0; i < length; i++) {
				if (unsigned && values[i] < 0) {
					throw new IllegalArgumentException("values[" + i + "] is negative");
				}
				if (NativeSize.SIZE == 8) {
					memory.setLong(8L * i, values[i]);
				} else {
					memory.setInt(4L * i, values[i]);
				}
			}
			setPointer(memory);
		}
	}

	public int length() {
		return length;
	}

	public void dispose() {
		setPointer(null);
		memory = null;
		length = 0;
	}
}
