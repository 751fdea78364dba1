/*
 * Copies a minutia between a Java value and a 16-byte native block, checking each field's range
 * before writing.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFPMinutia;
import com.pelnenor.biometrics.standards.BDIFFPMinutiaType;
import com.pelnenor.jna.NStructure;

public final class ANFPMinutiaData extends NStructure<ANFPMinutia> {

	public ANFPMinutiaData() {
		// Layout is x int at 0, y int at 4, theta short at 8, quality byte at 10, one filler byte
		// at 11 and type int at 12, so 4+4+2+1+1+4 = 16.
		super(4 + 4 + 2 + 1 + 1 + 4);
	}

	@Override
	protected ANFPMinutia doGetObject() {
		int x = getInt(0);
		int y = getInt(4);
		short theta = getShort(8);
		byte quality = getByte(10);
		BDIFFPMinutiaType type = BDIFFPMinutiaType.get(getInt(12));
		return new ANFPMinutia(x, y, theta, quality, type);
	}

	@Override
	protected void doSetObject(ANFPMinutia value) {
		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		} else if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		} else if (value.theta < 0) {
			throw new IllegalArgumentException("theta is less than zero");
		} else if (value.quality < 0 && value.quality != -1) {
			throw new IllegalArgumentException("quality is less than zero");
		} else if (value.type == null) {
			throw new NullPointerException("type");
		}

		setInt(0, value.x);
		setInt(4, value.y);
		setShort(8, value.theta);
		setByte(10, value.quality);
		// Offset 11 holds no field; it is set to zero so the gap before the type int carries no
		// leftover content.
		setByte(11, (byte) 0);
		setInt(12, value.type.getValue());
	}

}
