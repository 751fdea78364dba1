package com.pelnenor.media;

import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NTypes;
import com.sun.jna.NativeLibrary;

/**
 * The media library (images, sound, video formats).
 */
public final class NMedia {

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// Ensures the library this one depends on is loaded first
		NCore.NATIVE_LIBRARY.getClass();
		NATIVE_LIBRARY = NativeLibrary.getInstance("NMedia", NTypes.API_OPTIONS);
	}

	private NMedia() {
	}
}
