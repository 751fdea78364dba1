/*
 * Converts a fingerprint delta into a 16-byte native structure: short x and y at offsets 0 and 2,
 * then three int angles at 4, 8 and 12.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.jna.NStructure;

public final class NFDeltaData extends NStructure<NFDelta> {

	public NFDeltaData() {
		super(16);
	}

	@Override
	protected NFDelta doGetObject() {
		return new NFDelta(getShort(0), getShort(2), getInt(4), getInt(8), getInt(12));
	}

	@Override
	protected void doSetObject(NFDelta object) {
		// Both coordinates are validated before writing, so an invalid delta leaves the memory
		// untouched; none of the three angles is checked.
		if (object.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (object.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, object.x);
		setShort(2, object.y);
		setInt(4, object.angle1);
		setInt(8, object.angle2);
		setInt(12, object.angle3);
	}

}
