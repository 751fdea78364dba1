/*
 * Copies a print position between a Java value and a 24-byte native block: two major-case codes, a
 * finger view and a segment, followed by four bounding ints.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANFMajorCase;
import com.pelnenor.biometrics.standards.ANFPrintPosition;
import com.pelnenor.jna.NStructure;

public final class ANFPrintPositionData extends NStructure<ANFPrintPosition> {

	public ANFPrintPositionData() {
		// Six ints in this order: view at 0, segment at 4, left at 8, right at 12, top at 16,
		// bottom at 20.
		super(4 + 4 + 4 + 4 + 4 + 4);
	}

	@Override
	protected ANFPrintPosition doGetObject() {
		ANFMajorCase fingerView = ANFMajorCase.get(getInt(0));
		ANFMajorCase segment = ANFMajorCase.get(getInt(4));
		int left = getInt(8);
		int right = getInt(12);
		int top = getInt(16);
		int bottom = getInt(20);
		return new ANFPrintPosition(fingerView, segment, left, right, top, bottom);
	}

	@Override
	protected void doSetObject(ANFPrintPosition value) {
		// Only the two enum fields are checked; the four bounds are written exactly as given,
		// negatives included.
		if (value.fingerView == null) {
			throw new NullPointerException("fingerView");
		} else if (value.segment == null) {
			throw new NullPointerException("segment");
		}
		setInt(0, value.fingerView.getValue());
		setInt(4, value.segment.getValue());
		setInt(8, value.left);
		setInt(12, value.right);
		setInt(16, value.top);
		setInt(20, value.bottom);
	}

}
