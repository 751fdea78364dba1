package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native string. {@link NTypes#toString(HNString)} reads it and
 * {@link NTypes#free(HNString)} releases it.
 */
public class HNString extends PointerType {

	/**
	 * Needed by JNA, which creates out-values and callback arguments through it.
	 */
	public HNString() {
	}

	public HNString(Pointer p) {
		super(p);
	}
}
