/*
 * Receives a native size_t through a buffer of size_t width, which the constructor zeroes.
 */
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.NativeSize;
import com.sun.jna.ptr.ByReference;

/**
 * Out-parameter for a size_t value.
 */
public class NativeSizeByReference extends ByReference {

	public NativeSizeByReference() {
		super(NativeSize.SIZE);
		getPointer().setMemory(0, NativeSize.SIZE, (byte) 0);
	}

	public NativeSize getValue() {
		// A 4-byte value is masked so 0xFFFFFFFF reads as 4294967295, not -1.
		return new NativeSize(NativeSize.SIZE == 8 ? getPointer().getLong(0) : getPointer().getInt(0) & 0xFFFFFFFFL);
	}
}
