package com.pelnenor.lang;

/**
 * Base of disposable objects: {@link #dispose()} runs {@code dispose(true)} once, and an object
 * collected without being disposed runs {@code dispose(false)}.
 */
public abstract class NAbstractDisposable implements NDisposable {

	private volatile boolean disposed;

	public NAbstractDisposable() {
	}

	/**
	 * Releases the resources. Called with true from {@link #dispose()} and with false when the
	 * object is collected; the object counts as disposed only after it returns.
	 */
	protected abstract void dispose(boolean disposing);

	public void dispose() {
		if (!disposed) {
			try {
				dispose(true);
			} finally {
				disposed = true;
			}
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Throws IllegalStateException once the object is disposed.
	 */
	protected void check() {
		if (isDisposed()) {
			throw new IllegalStateException("The object is disposed");
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		try {
			if (!disposed) {
				try {
					dispose(false);
				} finally {
					disposed = true;
				}
			}
		} finally {
			super.finalize();
		}
	}
}
