package com.pelnenor.lang;

/**
 * A value type stored natively as an 8-byte long. Subclasses need a public constructor taking a
 * long.
 */
public abstract class NLongType {

	public abstract long getValue();
}
