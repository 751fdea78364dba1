package com.pelnenor.biometrics;

import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.NativeLibrary;

/**
 * The biometrics library (templates, attributes, standards).
 */
public final class NBiometrics {

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// Ensures the library this one depends on is loaded first
		NMedia.NATIVE_LIBRARY.getClass();
		NATIVE_LIBRARY = NativeLibrary.getInstance("NBiometrics", NTypes.API_OPTIONS);
	}

	private NBiometrics() {
	}
}
