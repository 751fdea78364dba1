/*
 * Copies an FMRDelta to and from sixteen bytes: x and y shorts at 0 and 2, then three angle ints
 * at 4, 8 and 12.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.FMRDelta;
import com.pelnenor.jna.NStructure;

public final class FMRDeltaData extends NStructure<FMRDelta> {

	public FMRDeltaData() {
		super(2 * 2 + 3 * 4);
	}

	@Override
	protected FMRDelta doGetObject() {
		short x = getShort(0);
		short y = getShort(2);
		int angle1 = getInt(4);
		int angle2 = getInt(8);
		int angle3 = getInt(12);
		return new FMRDelta(x, y, angle1, angle2, angle3);
	}

	@Override
	protected void doSetObject(FMRDelta value) {
		// Only x and y are range-checked, both before any write; the three angles are stored as
		// given.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.angle1);
		setInt(8, value.angle2);
		setInt(12, value.angle3);
	}
}
