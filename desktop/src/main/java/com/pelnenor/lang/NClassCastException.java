/*
 * Carries a native error code in a ClassCastException, so setLastError hands that code back
 * unchanged.
 */
package com.pelnenor.lang;

/**
 * ClassCastException raised by native code.
 */
public class NClassCastException extends ClassCastException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NClassCastException(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		// ClassCastException has no constructor taking a cause, so the cause is set afterwards.
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
