/*
 * Carries a native error code in an ArithmeticException, so setLastError hands that same code back
 * to native code.
 */
package com.pelnenor.lang;

/**
 * ArithmeticException raised by native code (overflow, division by zero).
 */
public class NArithmeticException extends ArithmeticException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NArithmeticException(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		// ArithmeticException has no constructor taking a cause, so the cause is set afterwards.
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
