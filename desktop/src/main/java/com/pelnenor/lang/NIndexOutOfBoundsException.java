/*
 * Carries a native error code in an IndexOutOfBoundsException, so setLastError hands that code
 * back unchanged.
 */
package com.pelnenor.lang;

/**
 * IndexOutOfBoundsException raised by native code.
 */
public class NIndexOutOfBoundsException extends IndexOutOfBoundsException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NIndexOutOfBoundsException(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		// IndexOutOfBoundsException has no constructor taking a cause, so the cause is set
		// afterwards.
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
