/*
 * Converts a feature point into an 8-byte native structure: shorts code, x and y at offsets 0, 2
 * and 4, and a byte confidence at 6.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.jna.NStructure;

public final class NLFeaturePointData extends NStructure<NLFeaturePoint> {

	public NLFeaturePointData() {
		super(8);
	}

	@Override
	protected NLFeaturePoint doGetObject() {
		return new NLFeaturePoint(getShort(0), getShort(2), getShort(4), getByte(6));
	}

	@Override
	protected void doSetObject(NLFeaturePoint object) {
		if (object.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (object.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		// -1 and -2 are the only negative confidence values accepted; any other negative value
		// throws before anything is written.
		if (object.confidence < 0 && object.confidence != -2 && object.confidence != -1) {
			throw new IllegalArgumentException("confidence is less than zero");
		}
		// Code goes first in memory even though x and y are checked first; the getter reads the
		// same order: code, x, y, confidence.
		setShort(0, object.code);
		setShort(2, object.x);
		setShort(4, object.y);
		setByte(6, object.confidence);
	}

}
