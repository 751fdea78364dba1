/*
 * Copies a BDIFFPAnnotation to and from eight bytes holding the finger position and annotation
 * code as enum ints at offsets 0 and 4.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFPAnnotation;
import com.pelnenor.biometrics.standards.BDIFFPAnnotationCode;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class BDIFFPAnnotationData extends NStructure<BDIFFPAnnotation> {

	public BDIFFPAnnotationData() {
		super(4 + 4);
	}

	@Override
	protected BDIFFPAnnotation doGetObject() {
		BDIFFPPosition fingerPosition = BDIFFPPosition.get(getInt(0));
		BDIFFPAnnotationCode annotationCode = BDIFFPAnnotationCode.get(getInt(4));
		return new BDIFFPAnnotation(fingerPosition, annotationCode);
	}

	@Override
	protected void doSetObject(BDIFFPAnnotation value) {
		// A null finger position throws before any write; a null annotation code throws after
		// offset 0 is set.
		setInt(0, value.fingerPosition.getValue());
		setInt(4, value.annotationCode.getValue());
	}
}
