package com.pelnenor.lang;

/**
 * Registration of an NByteType value class.
 */
final class NByteTypeReg extends NTypeReg {

	NByteTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		super(typeOf, cls);
	}
}
