/*
 * Copies a BDIFQualityBlock to and from six bytes: score byte at 0, vendor id short at 2,
 * algorithm id short at 4, with byte 1 unused.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFQualityBlock;
import com.pelnenor.jna.NStructure;

public final class BDIFQualityBlockData extends NStructure<BDIFQualityBlock> {

	public BDIFQualityBlockData() {
		super(1 + 1 + 2 + 2);
	}

	@Override
	protected BDIFQualityBlock doGetObject() {
		byte qualityScore = getByte(0);
		short qualityAlgorithmVendorId = getShort(2);
		short qualityAlgorithmId = getShort(4);
		return new BDIFQualityBlock(qualityScore, qualityAlgorithmVendorId, qualityAlgorithmId);
	}

	@Override
	protected void doSetObject(BDIFQualityBlock value) {
		// Both ids must be non-negative and are checked before any write; the score byte is stored
		// without a range check.
		if (value.qualityAlgorithmVendorId < 0) {
			throw new IllegalArgumentException("qualityAlgorithmVendorId is less than zero");
		}
		if (value.qualityAlgorithmId < 0) {
			throw new IllegalArgumentException("qualityAlgorithmId is less than zero");
		}
		setByte(0, value.qualityScore);
		setShort(2, value.qualityAlgorithmVendorId);
		setShort(4, value.qualityAlgorithmId);
	}
}
