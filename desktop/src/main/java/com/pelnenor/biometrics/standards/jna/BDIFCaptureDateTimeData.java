/*
 * Copies a BDIFCaptureDateTime to and from a 14-byte structure: year short at 0, month through
 * second as bytes at 2 to 6, millisecond short at 10.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFCaptureDateTime;
import com.pelnenor.jna.NStructure;

public final class BDIFCaptureDateTimeData extends NStructure<BDIFCaptureDateTime> {

	public BDIFCaptureDateTimeData() {
		super(14);
	}

	@Override
	protected BDIFCaptureDateTime doGetObject() {
		short year = getShort(0);
		byte month = getByte(2);
		byte day = getByte(3);
		byte hour = getByte(4);
		byte minute = getByte(5);
		byte second = getByte(6);
		// Offsets 7 to 9 and 12 to 13 are skipped; neither method reads or writes them.
		short millisecond = getShort(10);
		return new BDIFCaptureDateTime(year, month, day, hour, minute, second, millisecond);
	}

	@Override
	protected void doSetObject(BDIFCaptureDateTime value) {
		// Every field accepts -1 or more; anything below -1 throws before a single byte is
		// written, so rejected input leaves memory unchanged.
		if (value.year < -1) {
			throw new IllegalArgumentException("year is less than zero");
		}
		if (value.month < -1) {
			throw new IllegalArgumentException("month is less than zero");
		}
		if (value.day < -1) {
			throw new IllegalArgumentException("day is less than zero");
		}
		if (value.hour < -1) {
			throw new IllegalArgumentException("hour is less than zero");
		}
		if (value.minute < -1) {
			throw new IllegalArgumentException("minute is less than zero");
		}
		if (value.second < -1) {
			throw new IllegalArgumentException("second is less than zero");
		}
		if (value.millisecond < -1) {
			throw new IllegalArgumentException("millisecond is less than zero");
		}
		setShort(0, value.year);
		setByte(2, value.month);
		setByte(3, value.day);
		setByte(4, value.hour);
		setByte(5, value.minute);
		setByte(6, value.second);
		setShort(10, value.millisecond);
	}
}
