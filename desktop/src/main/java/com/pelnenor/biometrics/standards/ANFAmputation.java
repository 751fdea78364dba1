package com.pelnenor.biometrics.standards;

/**
 * A finger that is amputated or could not be printed. Its native form is jna.ANFAmputationData.
 */
public final class ANFAmputation {

	public BDIFFPPosition position;
	public ANFAmputationType type;

	public ANFAmputation(BDIFFPPosition position, ANFAmputationType type) {
		this.position = position;
		this.type = type;
	}

}
