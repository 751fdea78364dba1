package com.pelnenor.biometrics.standards;

/**
 * A character set a transaction uses, by index, name and version. Its native form is
 * jna.ANCharsetData.
 */
public final class ANCharset {

	public int index;
	public String name;
	public String version;

	public ANCharset(int index, String name, String version) {
		this.index = index;
		this.name = name;
		this.version = version;
	}

}
