package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a reference-counted native object. The address is only passed back to native
 * functions, never read through.
 */
public class HNObject extends PointerType {

	/**
	 * The null handle. Unlike other handles it also equals a plain null reference, so that
	 * {@code HNObject.NULL.equals(h)} tests both a missing handle and a handle to address 0.
	 */
	public static final HNObject NULL = new HNObject();

	/**
	 * Needed by JNA, which creates out-values and callback arguments through it.
	 */
	public HNObject() {
	}

	public HNObject(Pointer p) {
		super(p);
	}

	@Override
	public boolean equals(Object o) {
		return o == null ? getPointer() == null : super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
