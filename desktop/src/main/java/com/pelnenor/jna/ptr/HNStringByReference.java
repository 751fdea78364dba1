package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNString;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Out-parameter that receives a string handle. A handle at address 0 reads as null.
 */
public class HNStringByReference extends ByReference {

	public HNStringByReference() {
		super(Native.POINTER_SIZE);
		getPointer().setPointer(0, null);
	}

	public HNString getValue() {
		Pointer p = getPointer().getPointer(0);
		return p == null ? null : new HNString(p);
	}

	public void setValue(HNString value) {
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}
}
