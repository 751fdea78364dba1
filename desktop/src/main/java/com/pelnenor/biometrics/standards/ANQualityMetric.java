package com.pelnenor.biometrics.standards;

/**
 * Quality score of an image and the algorithm that computed it. Its native form is
 * jna.ANQualityMetricData.
 */
public final class ANQualityMetric {

	public byte score;
	public short algorithmVendorId;
	public short algorithmProductId;

	public ANQualityMetric(byte score, short algorithmVendorId, short algorithmProductId) {
		this.score = score;
		this.algorithmVendorId = algorithmVendorId;
		this.algorithmProductId = algorithmProductId;
	}

}
