package com.pelnenor.biometrics.standards;

/**
 * Date and time of a capture; a field set to -1 is not given. Its native form is
 * jna.BDIFCaptureDateTimeData.
 */
public final class BDIFCaptureDateTime {

	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public short millisecond;

	public BDIFCaptureDateTime(short year, byte month, byte day, byte hour, byte minute, byte second, short millisecond) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
	}

}
