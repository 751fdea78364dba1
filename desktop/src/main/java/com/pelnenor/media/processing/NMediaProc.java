package com.pelnenor.media.processing;

import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.NativeLibrary;

/**
 * The media processing library (image and sound processing).
 */
public final class NMediaProc {

	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		// Ensures the library this one depends on is loaded first
		NMedia.NATIVE_LIBRARY.getClass();
		NATIVE_LIBRARY = NativeLibrary.getInstance("NMediaProc", NTypes.API_OPTIONS);
	}

	private NMediaProc() {
	}
}
