package com.pelnenor.lang;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

/**
 * The codes that callbacks return for Java failures, which native code hands back to check.
 */
public class NResultTest {

	@Test
	public void failuresInCallbacksKeepTheirCode() {
		// checkIO turns this code back into an IOException for the caller.
		assertEquals(NResult.IO_ERROR, NResult.setLastError(new IOException("disk")));
		assertEquals(-16, NResult.setLastError(new NIllegalArgumentException(-16, "bad", "value", null, null)));
		assertEquals(-3, NResult.setLastError(new NullPointerException()));
	}
}
