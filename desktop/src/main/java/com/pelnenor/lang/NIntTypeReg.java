package com.pelnenor.lang;

/**
 * Registration of an NIntType value class.
 */
final class NIntTypeReg extends NTypeReg {

	NIntTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		super(typeOf, cls);
	}
}
