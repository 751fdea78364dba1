package com.pelnenor.lang;

import com.pelnenor.jna.NCallback;

/**
 * Registration of a listener interface with the callback that passes native events to it.
 */
final class NCallbackTypeReg extends NTypeReg {

	private final NCallback callback;

	NCallbackTypeReg(NCore.NativeTypeOf typeOf, Class<?> cls, NCallback callback) {
		super(typeOf, cls);
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		this.callback = callback;
	}

	NCallback getCallback() {
		return callback;
	}
}
