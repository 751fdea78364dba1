package com.pelnenor.jna.ptr;

import com.sun.jna.ptr.ByReference;

/**
 * Out-parameter for a native boolean, held as a 4-byte int (0 is false).
 */
public class BooleanByReference extends ByReference {

	public BooleanByReference() {
		super(4);
		getPointer().setInt(0, 0);
	}

	public boolean getValue() {
		return getPointer().getInt(0) != 0;
	}

	public void setValue(boolean value) {
		getPointer().setInt(0, value ? 1 : 0);
	}
}
