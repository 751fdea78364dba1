/*
 * Copies a hair colour between a Java value and an 8-byte native block: a main colour code at
 * offset 0 and a bald colour code at offset 4, converted through get and getValue.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANHairColor;
import com.pelnenor.biometrics.standards.BDIFHairColor;
import com.pelnenor.jna.NStructure;

public final class ANHairColorData extends NStructure<ANHairColor> {

	public ANHairColorData() {
		super(4 + 4);
	}

	@Override
	protected ANHairColor doGetObject() {
		BDIFHairColor value = BDIFHairColor.get(getInt(0));
		BDIFHairColor baldValue = BDIFHairColor.get(getInt(4));
		return new ANHairColor(value, baldValue);
	}

	@Override
	protected void doSetObject(ANHairColor value) {
		// Both codes must be non-null; nothing is written if either check fails.
		if (value.value == null) {
			throw new NullPointerException("value");
		} else if (value.baldValue == null) {
			throw new NullPointerException("baldValue");
		}
		setInt(0, value.value.getValue());
		setInt(4, value.baldValue.getValue());
	}

}
