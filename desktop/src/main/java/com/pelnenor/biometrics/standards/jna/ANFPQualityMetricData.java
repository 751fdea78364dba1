/*
 * Copies a finger quality metric between a Java value and a 10-byte native block: a position code,
 * a score byte and two 16-bit algorithm ids.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFPQualityMetric;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFPQualityMetricData extends NStructure<ANFPQualityMetric> {

	public ANFPQualityMetricData() {
		// Position int at 0, score byte at 4, filler byte at 5, vendor id short at 6 and product
		// id short at 8.
		super(4 + 1 + 1 + 2 + 2);
	}

	@Override
	protected ANFPQualityMetric doGetObject() {
		BDIFFPPosition position = BDIFFPPosition.get(getInt(0));
		byte score = getByte(4);
		short algorithmVendorId = getShort(6);
		short algorithmProductId = getShort(8);
		return new ANFPQualityMetric(position, score, algorithmVendorId, algorithmProductId);
	}

	@Override
	protected void doSetObject(ANFPQualityMetric value) {
		if (value.position == null) {
			throw new NullPointerException("position");
		} else if (value.score < 0 && value.score != -1
				&& value.score != -2) {
			throw new IllegalArgumentException("score is less than zero");
		}
		setInt(0, value.position.getValue());
		setByte(4, value.score);
		// Clears the filler byte between the score and the vendor id.
		setByte(5, (byte) 0);
		setShort(6, value.algorithmVendorId);
		setShort(8, value.algorithmProductId);
	}

}
