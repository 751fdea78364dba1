package com.pelnenor.lang;

/**
 * A value type stored natively as one byte. Subclasses need a public constructor taking a byte.
 */
public abstract class NByteType {

	public abstract byte getValue();
}
