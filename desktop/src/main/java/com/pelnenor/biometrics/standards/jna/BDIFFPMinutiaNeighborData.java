/*
 * Copies a BDIFFPMinutiaNeighbor to and from eight bytes: index int at 0, ridge count byte at 4,
 * and three trailing bytes never touched.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFPMinutiaNeighbor;
import com.pelnenor.jna.NStructure;

public final class BDIFFPMinutiaNeighborData extends NStructure<BDIFFPMinutiaNeighbor> {

	public BDIFFPMinutiaNeighborData() {
		super(4 + 1 + 3 * 1);
	}

	@Override
	protected BDIFFPMinutiaNeighbor doGetObject() {
		int index = getInt(0);
		byte ridgeCount = getByte(4);
		return new BDIFFPMinutiaNeighbor(index, ridgeCount);
	}

	@Override
	protected void doSetObject(BDIFFPMinutiaNeighbor value) {
		// Ridge count may be zero or more, or exactly -1; any other negative throws before
		// writing.
		if (value.ridgeCount < 0 && value.ridgeCount != -1) {
			throw new IllegalArgumentException("ridgeCount is less than zero");
		}
		setInt(0, value.index);
		setByte(4, value.ridgeCount);
	}
}
