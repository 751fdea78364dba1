package com.pelnenor.lang;

/**
 * A Throwable that carries a native error code, which {@link NResult#setLastError(Throwable)}
 * hands back to native code unchanged.
 */
interface NCodedError {

	int getCode();
}
