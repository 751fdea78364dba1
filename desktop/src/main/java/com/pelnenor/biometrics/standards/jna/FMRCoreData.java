/*
 * Copies an FMRCore to and from eight bytes: x and y shorts at 0 and 2, angle int at 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.FMRCore;
import com.pelnenor.jna.NStructure;

public final class FMRCoreData extends NStructure<FMRCore> {

	public FMRCoreData() {
		super(2 * 2 + 4);
	}

	@Override
	protected FMRCore doGetObject() {
		short x = getShort(0);
		short y = getShort(2);
		int angle = getInt(4);
		return new FMRCore(x, y, angle);
	}

	@Override
	protected void doSetObject(FMRCore value) {
		// Negative x or y throws before writing; angle is stored unchecked.
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.angle);
	}
}
