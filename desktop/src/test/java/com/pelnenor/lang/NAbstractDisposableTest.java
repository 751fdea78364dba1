package com.pelnenor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The dispose rules that NObject builds on.
 */
public class NAbstractDisposableTest {

	private static final class Resource extends NAbstractDisposable {

		int disposeCount;
		boolean disposedDuringDispose;

		@Override
		protected void dispose(boolean disposing) {
			disposeCount++;
			// NObject still reads its handle here, which check() allows only while not disposed.
			disposedDuringDispose = isDisposed();
			check();
		}
	}

	@Test
	public void disposeRunsOnceAndThenChecksFail() {
		Resource r = new Resource();
		r.dispose();
		r.dispose();
		assertEquals(1, r.disposeCount);
		assertFalse(r.disposedDuringDispose);
		assertTrue(r.isDisposed());
		try {
			r.check();
		} catch (IllegalStateException e) {
			return;
		}
		throw new AssertionError("check() passed after dispose");
	}
}
