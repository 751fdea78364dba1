package com.pelnenor.samples.util;

import java.io.File;

/**
 * Small string and path helpers of the sample program.
 */
public final class Utils {

	public static final String FILE_SEPARATOR = File.separator;

	private Utils() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Joins a folder and a name with the platform's separator.
	 */
	public static String combinePath(String folder, String name) {
		return new File(folder, name).getPath();
	}

	public static String getHomeDirectory() {
		return System.getProperty("user.home");
	}
}
