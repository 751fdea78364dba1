package com.pelnenor.lang;

/**
 * Error reported by a system or third-party library; its own code is added to the message.
 */
public class ExternalException extends PelnenorExceptionBase {

	private static final long serialVersionUID = 1L;

	public ExternalException(int code, int externalError, String message, String callStack, Throwable cause) {
		super(code, NErrors.message(message, "external error " + externalError, null), callStack, cause);
	}
}
