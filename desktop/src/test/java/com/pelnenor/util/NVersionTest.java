package com.pelnenor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The packing and order of versions, which need no native library.
 */
public class NVersionTest {

	@Test
	public void majorAndMinorPackIntoHighAndLowByte() {
		NVersion version = new NVersion(5, 2);
		assertEquals(new NVersion((short) 0x0502), version);
		assertEquals(5, new NVersion((short) 0x0502).getMajor());
		assertEquals(2, new NVersion((short) 0x0502).getMinor());
	}

	@Test
	public void compareToOrdersByMajorThenMinorAndReturnsSign() {
		// Callers test the result with == 1.
		assertEquals(1, new NVersion(3, 0).compareTo(new NVersion(2, 10)));
		assertEquals(-1, new NVersion(2, 0).compareTo(new NVersion(2, 1)));
		assertEquals(0, new NVersion(2, 1).compareTo(new NVersion((short) 0x0201)));
	}

	@Test
	public void rangeKeepsLowestVersionInLowHalf() {
		assertEquals(0x01040100, new NVersionRange(new NVersion(1, 0), new NVersion(1, 4)).getValue());
	}
}
