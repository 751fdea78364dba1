/*
 * SecurityException raised by native code that keeps the native error code for getCode, with its
 * message built by NErrors.message from the native text and call stack.
 */
package com.pelnenor.lang;

/**
 * SecurityException raised by native code.
 */
public class NSecurityException extends SecurityException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NSecurityException(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
