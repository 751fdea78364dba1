/*
 * Converts a fingerprint core into an 8-byte native structure holding short x at 0, short y at 2
 * and int angle at 4.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.jna.NStructure;

public final class NFCoreData extends NStructure<NFCore> {

	public NFCoreData() {
		super(8);
	}

	@Override
	protected NFCore doGetObject() {
		return new NFCore(getShort(0), getShort(2), getInt(4));
	}

	@Override
	protected void doSetObject(NFCore object) {
		// Coordinates are checked before any byte is written, so a rejected core leaves the
		// structure unchanged; the angle is not range-checked.
		if (object.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (object.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, object.x);
		setShort(2, object.y);
		setInt(4, object.angle);
	}

}
