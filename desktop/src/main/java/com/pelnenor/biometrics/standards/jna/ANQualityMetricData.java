/*
 * Converts ANQualityMetric to and from a 6-byte structure. It holds the score byte at offset 0,
 * one unused byte, then the algorithm vendor and product ids as shorts at 2 and 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANQualityMetric;
import com.pelnenor.jna.NStructure;

public final class ANQualityMetricData extends NStructure<ANQualityMetric> {

	public ANQualityMetricData() {
		super(6);
	}

	@Override
	protected ANQualityMetric doGetObject() {
		return new ANQualityMetric(getByte(0), getShort(2), getShort(4));
	}

	@Override
	protected void doSetObject(ANQualityMetric value) {
		// The only negative scores accepted are -1 and -2.
		if (value.score < 0 && value.score != -1 && value.score != -2) {
			throw new IllegalArgumentException("score is less than zero");
		}
		setByte(0, value.score);
		// Zeroes the unused byte between the score and the vendor id.
		setByte(1, (byte)0);
		setShort(2, value.algorithmVendorId);
		setShort(4, value.algorithmProductId);
	}

}
