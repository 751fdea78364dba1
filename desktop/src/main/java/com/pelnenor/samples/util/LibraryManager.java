package com.pelnenor.samples.util;

import com.pelnenor.lang.NTypes;
import com.sun.jna.NativeLibrary;

import java.io.File;
import java.util.List;

/**
 * Loads the native components that the program needs, by name, from the JNA library path.
 */
public final class LibraryManager {

	private static String libraryPath;

	private LibraryManager() {
	}

	/**
	 * Loads each named library, in order; a missing one throws UnsatisfiedLinkError. The folder of
	 * the first one becomes the library path.
	 */
	public static void loadLibraries(List<String> names) {
		for (String name : names) {
			NativeLibrary library = NativeLibrary.getInstance(name, NTypes.API_OPTIONS);
			File file = library.getFile();
			if (libraryPath == null && file != null) {
				libraryPath = file.getAbsoluteFile().getParent();
			}
		}
	}

	/**
	 * The folder the libraries were loaded from, or null before any was loaded.
	 */
	public static String getLibraryPath() {
		return libraryPath;
	}
}
