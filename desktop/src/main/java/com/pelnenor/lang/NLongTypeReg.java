package com.pelnenor.lang;

/**
 * Registration of an NLongType value class.
 */
final class NLongTypeReg extends NTypeReg {

	NLongTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		super(typeOf, cls);
	}
}
