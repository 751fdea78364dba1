/*
 * Carries a native error code in an OutOfMemoryError, so setLastError hands that code back
 * unchanged.
 */
package com.pelnenor.lang;

/**
 * OutOfMemoryError raised by native code.
 */
public class NOutOfMemoryError extends OutOfMemoryError implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NOutOfMemoryError(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		// OutOfMemoryError has no constructor taking a cause, so the cause is set afterwards.
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
