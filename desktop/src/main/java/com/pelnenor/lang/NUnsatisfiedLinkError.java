package com.pelnenor.lang;

/**
 * UnsatisfiedLinkError raised by native code when a library or function can not be loaded; the name, when known, is added to the message.
 */
public class NUnsatisfiedLinkError extends UnsatisfiedLinkError implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NUnsatisfiedLinkError(int code, String message, String param, String callStack, Throwable cause) {
		super(NErrors.message(message, param, callStack));
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
