package com.pelnenor.lang;

/**
 * Registration of an NShortType value class.
 */
final class NShortTypeReg extends NTypeReg {

	NShortTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		super(typeOf, cls);
	}
}
