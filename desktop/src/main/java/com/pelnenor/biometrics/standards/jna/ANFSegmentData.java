/*
 * Copies a segment between a Java value and a 20-byte native block: a finger position code at
 * offset 0, then left, right, top and bottom ints at offsets 4, 8, 12 and 16.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFSegment;
import com.pelnenor.biometrics.standards.BDIFFPPosition;
import com.pelnenor.jna.NStructure;

public final class ANFSegmentData extends NStructure<ANFSegment> {

	public ANFSegmentData() {
		super(4 + 4 + 4 + 4 + 4);
	}

	@Override
	protected ANFSegment doGetObject() {
		BDIFFPPosition position = BDIFFPPosition.get(getInt(0));
		int left = getInt(4);
		int right = getInt(8);
		int top = getInt(12);
		int bottom = getInt(16);
		return new ANFSegment(position, left, right, top, bottom);
	}

	@Override
	protected void doSetObject(ANFSegment value) {
		// Only position is checked; the bounds pass through with no range test.
		if (value.position == null) {
			throw new NullPointerException("position");
		}
		setInt(0, value.position.getValue());
		setInt(4, value.left);
		setInt(8, value.right);
		setInt(12, value.top);
		setInt(16, value.bottom);
	}

}
