package com.pelnenor.lang;

/**
 * A value type stored natively as a 2-byte short. Subclasses need a public constructor taking a
 * short.
 */
public abstract class NShortType {

	public abstract short getValue();
}
