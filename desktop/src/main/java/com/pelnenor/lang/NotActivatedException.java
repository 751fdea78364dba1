package com.pelnenor.lang;

/**
 * Raised when a component is used without an activated licence.
 */
public class NotActivatedException extends PelnenorExceptionBase {

	private static final long serialVersionUID = 1L;

	public NotActivatedException(int code, String message, String callStack, Throwable cause) {
		super(code, message, callStack, cause);
	}
}
