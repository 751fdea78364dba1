package com.pelnenor.lang;

/**
 * Registration of an NObject class with the factory that wraps handles of its native type.
 */
final class NObjectReg extends NTypeReg {

	private final NObject.FromHandle fromHandle;

	NObjectReg(NCore.NativeTypeOf typeOf, Class<?> cls, NObject.FromHandle fromHandle) {
		super(typeOf, cls);
		if (fromHandle == null) {
			throw new NullPointerException("fromHandle");
		}
		this.fromHandle = fromHandle;
	}

	NObject.FromHandle getFromHandle() {
		return fromHandle;
	}
}
