package com.pelnenor.util;

import com.pelnenor.lang.NIntType;

/**
 * A range of versions packed in an int: the lowest version in the low 16 bits, the highest
 * version in the high 16 bits.
 */
public final class NVersionRange extends NIntType {

	private final int value;

	public NVersionRange(NVersion from, NVersion to) {
		this.value = (from.getValue() & 0xFFFF) | (to.getValue() << 16);
	}

	@Override
	public int getValue() {
		return value;
	}
}
