/*
 * Stores an alternate segment's finger position as a single 4-byte int and reads it back through
 * the position enum's lookup.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFAlternateSegment;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFAlternateSegmentData extends NStructure<ANFAlternateSegment> {

	public ANFAlternateSegmentData() {
		super(4);
	}

	@Override
	protected ANFAlternateSegment doGetObject() {
		return new ANFAlternateSegment(BDIFFPPosition.get(getInt(0)));
	}

	@Override
	protected void doSetObject(ANFAlternateSegment object) {
		// A null position is rejected with an exception naming the field, before anything is
		// written to the block.
		if (object.position == null) {
			throw new NullPointerException("position");
		}
		setInt(0, object.position.getValue());
	}
}
