/*
 * Copies an ANSourceContextRepresentation to and from an 8-byte structure of two ints, reference
 * number at offset 0 and segment position at 4, entirely in Java with no native calls or disposal.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANSourceContextRepresentation;
import com.pelnenor.jna.NStructure;

public final class ANSourceContextRepresentationData extends NStructure<ANSourceContextRepresentation> {

	public ANSourceContextRepresentationData() {
		super(8);
	}

	@Override
	protected ANSourceContextRepresentation doGetObject() {
		int referenceNumber = getInt(0);
		int segmentPosition = getInt(4);
		return new ANSourceContextRepresentation(referenceNumber, segmentPosition);
	}

	@Override
	protected void doSetObject(ANSourceContextRepresentation value) {
		setInt(0, value.referenceNumber);
		setInt(4, value.segmentPosition);
	}
}
