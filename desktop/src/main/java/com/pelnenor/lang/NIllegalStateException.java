/*
 * Carries a native error code in an IllegalStateException, so setLastError hands it back
 * unchanged.
 */
package com.pelnenor.lang;

/**
 * IllegalStateException raised by native code.
 */
public class NIllegalStateException extends IllegalStateException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NIllegalStateException(int code, String message, String callStack, Throwable cause) {
		// The native call stack goes on a new line after the message; with neither present, the
		// message is null.
		super(NErrors.message(message, null, callStack));
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
