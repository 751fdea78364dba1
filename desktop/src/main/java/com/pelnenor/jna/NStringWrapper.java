package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;

/**
 * Native copy of a Java string for the length of a call. A null string gives a null handle.
 */
public final class NStringWrapper {

	private HNString handle;

	public NStringWrapper(String value) {
		handle = NTypes.toNativeString(value);
	}

	public HNString getHandle() {
		return handle;
	}

	/**
	 * Frees the native string; calling it again does nothing.
	 */
	public void dispose() {
		HNString h = handle;
		handle = null;
		NTypes.free(h);
	}
}
