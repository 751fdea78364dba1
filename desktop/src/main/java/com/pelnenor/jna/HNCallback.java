package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;
import com.sun.jna.PointerType;

/**
 * Handle of a native callback: a function together with its parameter. Made by
 * {@link NTypes#createCallback(NCallback, Object)} and released with {@link NTypes#free(HNCallback)}.
 */
public class HNCallback extends PointerType {

	/**
	 * Needed by JNA, which creates out-values and callback arguments through it.
	 */
	public HNCallback() {
	}
}
