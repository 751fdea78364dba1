package com.pelnenor.biometrics.standards;

/**
 * Quality score of a sample and the algorithm that computed it. Its native form is
 * jna.BDIFQualityBlockData.
 */
public final class BDIFQualityBlock {

	public byte qualityScore;
	public short qualityAlgorithmVendorId;
	public short qualityAlgorithmId;

	public BDIFQualityBlock(byte qualityScore, short qualityAlgorithmVendorId, short qualityAlgorithmId) {
		this.qualityScore = qualityScore;
		this.qualityAlgorithmVendorId = qualityAlgorithmVendorId;
		this.qualityAlgorithmId = qualityAlgorithmId;
	}

}
