/*
 * Copies a delta point's x and y between a Java value and a 4-byte native block, refusing negative
 * coordinates when writing.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFDelta;
import com.pelnenor.jna.NStructure;

public final class ANFDeltaData extends NStructure<ANFDelta> {

	public ANFDeltaData() {
		// x sits at offset 0 and y at offset 2, each a 16-bit short.
		super(2 + 2);
	}

	@Override
	protected ANFDelta doGetObject() {
		short x = getShort(0);
		short y = getShort(2);
		return new ANFDelta(x, y);
	}

	@Override
	protected void doSetObject(ANFDelta value) {
		// Nothing is written unless both checks pass.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		} else if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
	}

}
