package com.pelnenor.biometrics.standards;

/**
 * The domain of a transaction: its name and version. Its native form is jna.ANDomainData.
 */
public final class ANDomain {

	public String name;
	public String version;

	public ANDomain(String name, String version) {
		this.name = name;
		this.version = version;
	}

}
