/*
 * Copies an ANSpectrum to and from four bytes holding two shorts, lower bound at offset 0 and
 * upper bound at 2, with no validation or native calls.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANSpectrum;
import com.pelnenor.jna.NStructure;

public final class ANSpectrumData extends NStructure<ANSpectrum> {

	public ANSpectrumData() {
		super(2 * 2);
	}

	@Override
	protected ANSpectrum doGetObject() {
		short lowerBound = getShort(0);
		short upperBound = getShort(2);
		return new ANSpectrum(lowerBound, upperBound);
	}

	@Override
	protected void doSetObject(ANSpectrum value) {
		setShort(0, value.lowerBound);
		setShort(2, value.upperBound);
	}
}
