package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * A native array of string handles.
 */
public final class StringArray extends PointerType {

	private int length;
	private boolean ownsElements;
	private boolean ownsArray;

	/**
	 * Needed by JNA; gives an empty array.
	 */
	public StringArray() {
	}

	/**
	 * Wraps a native array of length string handles.
	 *
	 * @param ownsElements whether dispose frees the strings
	 * @param ownsArray whether dispose frees the array itself (with free())
	 */
	public StringArray(Pointer array, int length, boolean ownsElements, boolean ownsArray) {
		if (length < 0 || (array == null && length != 0)) {
			throw new IllegalArgumentException("length");
		}
		this.length = length;
		this.ownsElements = ownsElements;
		this.ownsArray = ownsArray;
		setPointer(array);
	}

	public String[] getObjectArray() {
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			Pointer p = getPointer().getPointer((long) i * Native.POINTER_SIZE);
			values[i] = p == null ? null : NTypes.toString(new HNString(p));
		}
		return values;
	}

	public void dispose() {
		Pointer array = getPointer();
		setPointer(null);
		if (array != null) {
			if (ownsElements && ownsArray) {
				NTypes.freeStringArray(array, length);
			} else if (ownsElements) {
				for (int i = 0; i < length; i++) {
					Pointer p = array.getPointer((long) i * Native.POINTER_SIZE);
					NTypes.free(p == null ? null : new HNString(p));
				}
			} else if (ownsArray) {
				Native.free(Pointer.nativeValue(array));
			}
		}
		length = 0;
	}
}
