/*
 * Maps a fingerprint minutia to and from a 12-byte native structure: x and y shorts at offsets 0
 * and 2, type code int at 4, angle and quality bytes at 8 and 9.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFPMinutiaType;
import com.pelnenor.biometrics.standards.FMRMinutia;
import com.pelnenor.jna.NStructure;

public final class FMRMinutiaData extends NStructure<FMRMinutia> {

	public FMRMinutiaData() {
		super(12);
	}

	@Override
	protected FMRMinutia doGetObject() {
		return new FMRMinutia(getShort(0), getShort(2), BDIFFPMinutiaType.get(getInt(4)), getByte(8), getByte(9));
	}

	@Override
	protected void doSetObject(FMRMinutia value) {
		// Validation happens before any write, so rejected input leaves the structure unchanged.
		if (value.x < 0) throw new IllegalArgumentException("x is less than zero");
		if (value.y < 0) throw new IllegalArgumentException("y is less than zero");
		if (value.type == null) throw new NullPointerException("type");
		if (value.quality < 0) throw new IllegalArgumentException("quality is less than zero");
		setShort(0, value.x);
		setShort(2, value.y);
		setInt(4, value.type.getValue());
		setByte(8, value.angle);
		setByte(9, value.quality);
	}
}
