package com.pelnenor.jna;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jna.Pointer;

import org.junit.Test;

/**
 * NObject releases handles in finally blocks after setting them to null, and tests them with
 * HNObject.NULL.equals.
 */
public class HNObjectTest {

	@Test
	public void nullHandleEqualsNullReferenceAndAddressZero() {
		assertTrue(HNObject.NULL.equals(null));
		assertTrue(HNObject.NULL.equals(new HNObject(null)));
		assertFalse(HNObject.NULL.equals(new HNObject(new Pointer(8))));
		assertFalse(new HNObject(new Pointer(8)).equals(null));
	}
}
