package com.pelnenor.samples.swing;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files whose extension a filter specification names: every "*.ext" in the
 * specification counts, whatever separates them. A specification that names none shows all files.
 */
public final class ImageFileFilter extends FileFilter {

	private static final Pattern EXTENSION = Pattern.compile("\\*\\.([A-Za-z0-9]+)");

	private final String description;
	private final Set<String> extensions = new HashSet<String>();

	public ImageFileFilter(String spec) {
		description = spec;
		Matcher m = EXTENSION.matcher(spec);
		while (m.find()) {
			extensions.add(m.group(1).toLowerCase(Locale.ROOT));
		}
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory() || extensions.isEmpty()) {
			return true;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	@Override
	public String getDescription() {
		return description;
	}
}
