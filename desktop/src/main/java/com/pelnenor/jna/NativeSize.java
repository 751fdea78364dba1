package com.pelnenor.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

/**
 * The native unsigned size type (size_t).
 */
public class NativeSize extends IntegerType {

	private static final long serialVersionUID = 1L;

	/**
	 * Width of size_t in bytes, 4 or 8.
	 */
	public static final int SIZE = Native.SIZE_T_SIZE;

	/**
	 * Needed by JNA, which creates out-values and callback arguments through it.
	 */
	public NativeSize() {
		this(0);
	}

	public NativeSize(long value) {
		super(SIZE, value, true);
	}
}
