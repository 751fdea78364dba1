/*
 * Converts a minutia neighbor into an 8-byte native structure: an int index at offset 0 and a byte
 * ridge count at offset 4.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.jna.NStructure;

public final class NFMinutiaNeighborData extends NStructure<NFMinutiaNeighbor> {

	public NFMinutiaNeighborData() {
		super(8);
	}

	@Override
	protected NFMinutiaNeighbor doGetObject() {
		return new NFMinutiaNeighbor(getInt(0), getByte(4));
	}

	@Override
	protected void doSetObject(NFMinutiaNeighbor object) {
		// -1 marks an unknown ridge count
		if (object.ridgeCount < 0 && object.ridgeCount != -1) {
			throw new IllegalArgumentException("ridgeCount is less than zero");
		}
		setInt(0, object.index);
		setByte(4, object.ridgeCount);
	}
}
