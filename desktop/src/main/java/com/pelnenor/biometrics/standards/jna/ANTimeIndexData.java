/*
 * Copies an ANTimeIndex to and from sixteen bytes holding two raw 64-bit values, start at offset 0
 * and end at 8, with no conversion, validation or native calls.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANTimeIndex;
import com.pelnenor.jna.NStructure;

public final class ANTimeIndexData extends NStructure<ANTimeIndex> {

	public ANTimeIndexData() {
		super(8 + 8);
	}

	@Override
	protected ANTimeIndex doGetObject() {
		long timeIndexStart = getLong(0);
		long timeIndexEnd = getLong(8);
		return new ANTimeIndex(timeIndexStart, timeIndexEnd);
	}

	@Override
	protected void doSetObject(ANTimeIndex value) {
		setLong(0, value.timeIndexStart);
		setLong(8, value.timeIndexEnd);
	}
}
