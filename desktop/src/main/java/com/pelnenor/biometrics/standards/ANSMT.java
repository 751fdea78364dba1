package com.pelnenor.biometrics.standards;

/**
 * A scar, mark or tattoo and its description. Its native form is jna.ANSMTData.
 */
public final class ANSMT {

	public ANSMTSource source;
	public ANTattooClass tattooClass;
	public ANTattooSubclass tattooSubclass;
	public String description;

	public ANSMT(ANSMTSource source, ANTattooClass tattooClass, ANTattooSubclass tattooSubclass, String description) {
		this.source = source;
		this.tattooClass = tattooClass;
		this.tattooSubclass = tattooSubclass;
		this.description = description;
	}

}
