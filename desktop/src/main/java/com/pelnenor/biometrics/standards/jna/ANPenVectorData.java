/*
 * Converts ANPenVector to and from a 6-byte structure: x and y as 16-bit values at offsets 0 and
 * 2, and pressure at offset 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANPenVector;
import com.pelnenor.jna.NStructure;

public final class ANPenVectorData extends NStructure<ANPenVector> {

	public ANPenVectorData() {
		super(6);
	}

	@Override
	protected ANPenVector doGetObject() {
		// Masking with 0xFFFF and 0xFF reads the stored bits as unsigned. For example, an x of
		// 40000 is stored as short -25536 and comes back as 40000.
		return new ANPenVector(getShort(0) & 0xFFFF, getShort(2) & 0xFFFF, (short)(getByte(4) & 0xFF));
	}

	@Override
	protected void doSetObject(ANPenVector value) {
		// The ranges match the unsigned widths: 0 to 65535 for x and y, and 0 to 255 for pressure.
		if (value.x < 0 || value.x > 0xFFFF) throw new IllegalArgumentException("x is out of range");
		if (value.y < 0 || value.y > 0xFFFF) throw new IllegalArgumentException("y is out of range");
		if (value.pressure < 0 || value.pressure > 0xFF) throw new IllegalArgumentException("pressure is out of range");

		setShort(0, (short)value.x);
		setShort(2, (short)value.y);
		setShort(4, (short)(byte)value.pressure);
	}

}
