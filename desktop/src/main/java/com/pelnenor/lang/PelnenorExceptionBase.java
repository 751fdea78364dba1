package com.pelnenor.lang;

/**
 * Base of the exceptions made from native error codes that have no matching JDK type.
 */
public abstract class PelnenorExceptionBase extends RuntimeException implements NCodedError {

	private static final long serialVersionUID = 1L;

	private final int code;

	/**
	 * @param callStack the native call stack as text, added to the message when present
	 */
	protected PelnenorExceptionBase(int code, String message, String callStack, Throwable cause) {
		super(NErrors.message(message, null, callStack), cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
