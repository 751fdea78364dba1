/*
 * Copies a position descriptor between a Java value and an 8-byte native block: a finger position
 * code at offset 0 and a major-case portion code at offset 4. Each int is turned into its enum
 * through get on read and back through getValue on write.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFMajorCase;
import com.pelnenor.biometrics.standards.ANFPositionDescriptor;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFPositionDescriptorData extends NStructure<ANFPositionDescriptor> {

	public ANFPositionDescriptorData() {
		super(4 + 4);
	}

	@Override
	protected ANFPositionDescriptor doGetObject() {
		BDIFFPPosition position = BDIFFPPosition.get(getInt(0));
		ANFMajorCase portion = ANFMajorCase.get(getInt(4));
		return new ANFPositionDescriptor(position, portion);
	}

	@Override
	protected void doSetObject(ANFPositionDescriptor value) {
		// Both enums must be non-null; position is checked first.
		if (value.position == null) {
			throw new NullPointerException("position");
		} else if (value.portion == null) {
			throw new NullPointerException("portion");
		}
		setInt(0, value.position.getValue());
		setInt(4, value.portion.getValue());
	}

}
