package com.pelnenor.licensing;

import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NTypes;
import com.sun.jna.NativeLibrary;

/**
 * The licensing library.
 */
public final class NLicensing {

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// Ensures the library this one depends on is loaded first
		NCore.NATIVE_LIBRARY.getClass();
		NATIVE_LIBRARY = NativeLibrary.getInstance("NLicensing", NTypes.API_OPTIONS);
	}

	private NLicensing() {
	}
}
