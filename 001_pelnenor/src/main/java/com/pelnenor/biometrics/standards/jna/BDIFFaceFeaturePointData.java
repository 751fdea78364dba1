/*
 * Maps a BDIFFaceFeaturePoint to and from a 12-byte native buffer. The layout is the type's int
 * value at offset 0, the code byte at 4, a zeroed byte at 5, and the x and y shorts at 6 and 8.
 * Reading converts the stored int back with BDIFFaceFeaturePointType.get.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFaceFeaturePoint;
import com.pelnenor.biometrics.standards.BDIFFaceFeaturePointType;
import com.pelnenor.jna.NStructure;

public final class BDIFFaceFeaturePointData extends NStructure<BDIFFaceFeaturePoint> {

	public BDIFFaceFeaturePointData() {
		super(12);
	}

	@Override
	protected BDIFFaceFeaturePoint doGetObject() {
		return new BDIFFaceFeaturePoint(BDIFFaceFeaturePointType.get(getInt(0)), getByte(4), getShort(6), getShort(8));
	}

	@Override
	protected void doSetObject(BDIFFaceFeaturePoint value) {
		// All three checks run before any write, so a rejected point leaves the buffer untouched.
		if (value.type == null) {
			throw new NullPointerException("type");
		}
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		setInt(0, value.type.getValue());
		setByte(4, value.code);
		// Offset 5 sits between the code byte and the x short, and this write clears it.
		setByte(5, (byte) 0);
		setShort(6, value.x);
		setShort(8, value.y);
	}

}
