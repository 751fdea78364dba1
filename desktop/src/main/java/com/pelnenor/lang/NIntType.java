package com.pelnenor.lang;

/**
 * A value type stored natively as a 4-byte int. Subclasses need a public constructor taking an
 * int.
 */
public abstract class NIntType {

	public abstract int getValue();
}
