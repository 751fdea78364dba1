package com.pelnenor.jna;

import com.sun.jna.Memory;

/**
 * A native structure, laid out by hand in a block of memory, that converts to and from a Java
 * value of type T. The memory starts zeroed.
 * <p>
 * Handles inside the structure (its content) are freed only by {@link #disposeContent()};
 * {@link #dispose()} frees the memory alone. A subclass may offer
 * {@code public static void dispose(Pointer)} to free the content of a structure at any address.
 */
public abstract class NStructure<T> extends Memory {

	protected NStructure(long size) {
		super(size);
		clear();
	}

	protected abstract T doGetObject();

	protected abstract void doSetObject(T value);

	/**
	 * Frees the handles held in the structure. Nothing by default.
	 */
	protected void doDisposeContent() {
	}

	public T getObject() {
		return doGetObject();
	}

	public void setObject(T value) {
		doSetObject(value);
	}

	public void disposeContent() {
		doDisposeContent();
	}

	/**
	 * Frees the memory; the content stays as it is.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
}
