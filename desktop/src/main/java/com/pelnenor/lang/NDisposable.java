package com.pelnenor.lang;

/**
 * An object that holds resources until it is disposed.
 */
public interface NDisposable {

	void dispose();
}
