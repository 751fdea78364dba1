package com.pelnenor.samples.util;

import java.io.File;

/**
 * Where the sample program keeps its settings files and its local database.
 */
public final class SettingsUtils {

	private SettingsUtils() {
	}

	/**
	 * The folder ".pelnenor/samples" in the user's home directory, created when it does not exist
	 * yet.
	 */
	public static String getSettingsFolder() {
		File folder = new File(Utils.combinePath(Utils.combinePath(Utils.getHomeDirectory(), ".pelnenor"), "samples"));
		folder.mkdirs();
		return folder.getPath();
	}
}
