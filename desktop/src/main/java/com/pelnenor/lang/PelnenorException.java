package com.pelnenor.lang;

/**
 * Error of native code whose code has no more specific type.
 */
public class PelnenorException extends PelnenorExceptionBase {

	private static final long serialVersionUID = 1L;

	public PelnenorException(int code, String message, String callStack, Throwable cause) {
		super(code, message, callStack, cause);
	}
}
