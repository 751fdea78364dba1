package com.pelnenor.biometrics.standards;

/**
 * Quality score of a finger or palm print and the algorithm that computed it. Its native form is
 * jna.ANFPQualityMetricData.
 */
public final class ANFPQualityMetric {

	public BDIFFPPosition position;
	public byte score;
	public short algorithmVendorId;
	public short algorithmProductId;

	public ANFPQualityMetric(BDIFFPPosition position, byte score, short algorithmVendorId, short algorithmProductId) {
		this.position = position;
		this.score = score;
		this.algorithmVendorId = algorithmVendorId;
		this.algorithmProductId = algorithmProductId;
	}

}
