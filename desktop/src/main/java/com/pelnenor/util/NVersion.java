package com.pelnenor.util;

import com.pelnenor.lang.NShortType;

/**
 * A version number packed in a short: the major number in the high byte, the minor number in the
 * low byte. For example 0x0201 is version 2.1.
 */
public final class NVersion extends NShortType {

	private final short value;

	public NVersion(short value) {
		this.value = value;
	}

	public NVersion(int major, int minor) {
		this((short) ((major << 8) | (minor & 0xFF)));
	}

	@Override
	public short getValue() {
		return value;
	}

	public int getMajor() {
		return (value >> 8) & 0xFF;
	}

	public int getMinor() {
		return value & 0xFF;
	}

	/**
	 * Orders by major, then minor number; returns -1, 0 or 1.
	 */
	public int compareTo(NVersion other) {
		return Integer.compare(value & 0xFFFF, other.value & 0xFFFF);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NVersion && ((NVersion) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
