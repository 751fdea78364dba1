/*
 * Converts a double core position into a 4-byte native structure holding short x at offset 0 and
 * short y at offset 2.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFDoubleCore;
import com.pelnenor.jna.NStructure;

public final class NFDoubleCoreData extends NStructure<NFDoubleCore> {

	public NFDoubleCoreData() {
		super(4);
	}

	@Override
	protected NFDoubleCore doGetObject() {
		return new NFDoubleCore(getShort(0), getShort(2));
	}

	@Override
	protected void doSetObject(NFDoubleCore object) {
		// A negative coordinate throws before anything is written, so a failed set leaves the
		// previous contents in place.
		if (object.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (object.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, object.x);
		setShort(2, object.y);
	}

}
