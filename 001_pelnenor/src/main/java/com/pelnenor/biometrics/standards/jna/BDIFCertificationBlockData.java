/*
 * Maps a BDIFCertificationBlock to and from a 3-byte native buffer. The authority id is a short at
 * offset 0 and the scheme id is a byte at offset 2.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFCertificationBlock;
import com.pelnenor.jna.NStructure;

public final class BDIFCertificationBlockData extends NStructure<BDIFCertificationBlock> {

	public BDIFCertificationBlockData() {
		super(3);
	}

	@Override
	protected BDIFCertificationBlock doGetObject() {
		return new BDIFCertificationBlock(getShort(0), getByte(2));
	}

	@Override
	protected void doSetObject(BDIFCertificationBlock value) {
		// Negative authority ids are rejected before anything is written, so a failed set leaves
		// the buffer unchanged.
		if (value.certificationAuthorityId < 0) {
			throw new IllegalArgumentException("certificationAuthorityId is less than zero");
		}
		setShort(0, value.certificationAuthorityId);
		setByte(2, value.certificationSchemeId);
	}
}
