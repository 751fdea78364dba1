/*
 * Copies an amputation record between a Java value and an 8-byte native block, holding the finger
 * position code at offset 0 and the amputation type code at offset 4. Each int is turned into its
 * enum by get on read and back by getValue on write.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFAmputation;
import com.pelnenor.biometrics.standards.ANFAmputationType;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFAmputationData extends NStructure<ANFAmputation> {

	public ANFAmputationData() {
		super(4 + 4);
	}

	@Override
	protected ANFAmputation doGetObject() {
		BDIFFPPosition position = BDIFFPPosition.get(getInt(0));
		ANFAmputationType type = ANFAmputationType.get(getInt(4));
		return new ANFAmputation(position, type);
	}

	@Override
	protected void doSetObject(ANFAmputation value) {
		// Both fields are checked before any write, so a rejected value leaves the block
		// unchanged.
		if (value.position == null) {
			throw new NullPointerException("position");
		} else if (value.type == null) {
			throw new NullPointerException("type");
		}
		setInt(0, value.position.getValue());
		setInt(4, value.type.getValue());
	}

}
