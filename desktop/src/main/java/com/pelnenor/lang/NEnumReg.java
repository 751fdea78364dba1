package com.pelnenor.lang;

/**
 * Registration of an enum implementing NEnum, stored as its int value.
 */
final class NEnumReg extends NTypeReg {

	NEnumReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		super(typeOf, cls);
	}
}
