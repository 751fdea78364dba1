package com.pelnenor.lang;

/**
 * IllegalArgumentException raised by native code; the name of the parameter, when known, is added to the message.
 */
public class NIllegalArgumentException extends IllegalArgumentException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	public NIllegalArgumentException(int code, String message, String param, String callStack, Throwable cause) {
		super(NErrors.message(message, param, callStack));
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}
}
