/*
 * Copies a BDIFFaceFeaturePoint to and from 20 bytes: type int at 0, code byte at 4, then x, y and
 * z ints at 8, 12 and 16.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFaceFeaturePoint;
import com.pelnenor.biometrics.standards.BDIFFaceFeaturePointType;
import com.pelnenor.jna.NStructure;

public final class BDIFFaceFeaturePointData extends NStructure<BDIFFaceFeaturePoint> {

	public BDIFFaceFeaturePointData() {
		super(4 + 1 + 1 + 2 + 4 + 4 + 4);
	}

	@Override
	protected BDIFFaceFeaturePoint doGetObject() {
		BDIFFaceFeaturePointType type = BDIFFaceFeaturePointType.get(getInt(0));
		byte code = getByte(4);
		int x = getInt(8);
		int y = getInt(12);
		int z = getInt(16);
		return new BDIFFaceFeaturePoint(type, code, x, y, z);
	}

	@Override
	protected void doSetObject(BDIFFaceFeaturePoint value) {
		// Type must be non-null and x and y non-negative, all checked before any write; z may be
		// negative.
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
		// The byte after code is written as zero but never read back; bytes 6 and 7 are left as
		// they are.
		setByte(5, (byte) 0);
		setInt(8, value.x);
		setInt(12, value.y);
		setInt(16, value.z);
	}
}
