package com.pelnenor.lang;

/**
 * RuntimeException raised by native code for a general failure.
 */
public class NRuntimeException extends RuntimeException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NRuntimeException(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack));
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
