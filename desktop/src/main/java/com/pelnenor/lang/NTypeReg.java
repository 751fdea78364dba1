package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;

/**
 * Links a native type, fetched once through its TypeOf function, to a Java class. A null type
 * handle means the native library lacks the type; {@link NTypeMap} then skips the registration.
 */
class NTypeReg {

	private final HNObject typeHandle;
	private final Class<?> cls;

	NTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(typeOf.typeOf(rhValue));
		this.typeHandle = rhValue.getValue();
		this.cls = cls;
	}

	HNObject getTypeHandle() {
		return typeHandle;
	}

	Class<?> getCls() {
		return cls;
	}
}
