/*
 * Deprecated ParameterException subtype for code -101; public constructors pass that code with no
 * call stack, while the protected one, used by RuntimeErrorCreator, accepts any code and call
 * stack.
 */
package com.pelnenor.lang;

@Deprecated
public final class ParameterReadOnlyException extends ParameterException {

	private static final long serialVersionUID = 1L;

	public ParameterReadOnlyException() {
		this(-101, null, null, null);
	}

	public ParameterReadOnlyException(String message) {
		this(-101, message, null, null);
	}

	public ParameterReadOnlyException(String message, Throwable cause) {
		this(-101, message, null, cause);
	}

	protected ParameterReadOnlyException(int code, String message, String callStack, Throwable cause) {
		super(code, message, callStack, cause);
	}

}
