package com.pelnenor.biometrics.standards;

/**
 * An alternate finger segment, by finger position. Its native form is jna.ANFAlternateSegmentData.
 */
public final class ANFAlternateSegment {

	public BDIFFPPosition position;

	public ANFAlternateSegment(BDIFFPPosition position) {
		this.position = position;
	}

}
