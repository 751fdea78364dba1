/*
 * UnsupportedOperationException raised by native code that keeps the native error code for
 * getCode; its message comes from NErrors.message of the native text and call stack.
 */
package com.pelnenor.lang;

/**
 * UnsupportedOperationException raised by native code.
 */
public class NUnsupportedOperationException extends UnsupportedOperationException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NUnsupportedOperationException(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
