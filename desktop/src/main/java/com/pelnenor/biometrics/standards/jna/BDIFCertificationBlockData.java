/*
 * Copies a BDIFCertificationBlock to and from eight bytes: authority id as a short at offset 0 and
 * the scheme id enum code as an int at 4, with bytes 2 and 3 unused.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFCertificationBlock;
import com.pelnenor.biometrics.standards.BDIFCertificationSchemeID;
import com.pelnenor.jna.NStructure;

public final class BDIFCertificationBlockData extends NStructure<BDIFCertificationBlock> {

	public BDIFCertificationBlockData() {
		super(2 + 4 + 1 * 2);
	}

	@Override
	protected BDIFCertificationBlock doGetObject() {
		short certificationAuthorityId = getShort(0);
		BDIFCertificationSchemeID certificationSchemeId = BDIFCertificationSchemeID.get(getInt(4));
		return new BDIFCertificationBlock(certificationAuthorityId, certificationSchemeId);
	}

	@Override
	protected void doSetObject(BDIFCertificationBlock value) {
		// A negative authority id is refused before writing; a null scheme id fails at getValue
		// after offset 0 is already set.
		if (value.certificationAuthorityId < 0) {
			throw new IllegalArgumentException("certificationAuthorityId is less than zero");
		}
		setShort(0, value.certificationAuthorityId);
		setInt(4, value.certificationSchemeId.getValue());
	}
}
