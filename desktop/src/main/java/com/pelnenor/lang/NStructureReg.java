package com.pelnenor.lang;

import com.pelnenor.jna.NStructure;

/**
 * Registration of a value class that is stored natively as the structure dataClass.
 */
final class NStructureReg extends NTypeReg {

	private final Class<? extends NStructure<?>> dataClass;

	<E> NStructureReg(NCore.NativeTypeOf typeOf, Class<E> cls, Class<? extends NStructure<E>> dataClass) {
		super(typeOf, cls);
		if (dataClass == null) {
			throw new NullPointerException("dataClass");
		}
		this.dataClass = dataClass;
	}

	Class<? extends NStructure<?>> getDataClass() {
		return dataClass;
	}
}
