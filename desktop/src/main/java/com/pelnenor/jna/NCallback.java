package com.pelnenor.jna;

import com.sun.jna.Callback;

/**
 * Marks the Java functions that native code calls back. Each implementation declares one
 * {@code int invoke(...)} method that returns 0 or an error code.
 */
public interface NCallback extends Callback {
}
