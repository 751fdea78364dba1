/*
 * Packs a biometric quality block into a 5-byte native structure: a byte score at offset 0 and two
 * shorts at offsets 1 and 3.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NBiometricQualityBlock;
import com.pelnenor.jna.NStructure;

public class NBiometricQualityBlockData extends NStructure<NBiometricQualityBlock> {

	public NBiometricQualityBlockData() {
		// The layout has no padding, so the shorts sit at odd offsets 1 and 3.
		super(5);
	}

	@Override
	protected NBiometricQualityBlock doGetObject() {
		return new NBiometricQualityBlock(getByte(0), getShort(1), getShort(3));
	}

	@Override
	protected void doSetObject(NBiometricQualityBlock object) {
		setByte(0, object.qualityScore);
		setShort(1, object.qualityAlgorithmVendorId);
		setShort(3, object.qualityAlgorithmId);
	}

}
