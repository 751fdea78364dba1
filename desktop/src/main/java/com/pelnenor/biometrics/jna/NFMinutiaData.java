/*
 * Converts a fingerprint minutia into a 12-byte native structure: short x and y, an int type code
 * at 4, then four single bytes at offsets 8 to 11.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.jna.NStructure;

public final class NFMinutiaData extends NStructure<NFMinutia> {

	public NFMinutiaData() {
		super(12);
	}

	@Override
	protected NFMinutia doGetObject() {
		// Bytes 10 and 11 are masked with 0xFF so they read back as unsigned 0..255; a stored byte
		// of 0xFF becomes 255 rather than -1.
		return new NFMinutia(getShort(0), getShort(2), NFMinutiaType.get(getInt(4)), getByte(8), getByte(9), (short) (getByte(10) & 0xFF), (short) (getByte(11) & 0xFF));
	}

	@Override
	protected void doSetObject(NFMinutia object) {
		if (object.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}
		if (object.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}
		// Every check runs before the first write, so a rejected minutia leaves the structure
		// unchanged; angle has no check.
		if (object.type == null) {
			throw new NullPointerException("type");
		}
		if (object.quality < 0) {
			throw new IllegalArgumentException("quality is less than zero");
		}
		// Values up to 255 are allowed because the byte is later read back as unsigned.
		if (object.g < 0 || object.g > 255) {
			throw new IllegalArgumentException("g must be in range [0..255].");
		}
		if (object.curvature < 0 || object.curvature > 255) {
			throw new IllegalArgumentException("curvature must be in range [0..255].");
		}
		setShort(0, object.x);
		setShort(2, object.y);
		setInt(4, object.type.getValue());
		setByte(8, object.angle);
		setByte(9, object.quality);
		// The cast keeps the low 8 bits: a curvature of 200 is stored as byte -56, and
		// doGetObject's mask turns it back into 200.
		setByte(10, (byte) object.curvature);
		setByte(11, (byte) object.g);
	}

}
