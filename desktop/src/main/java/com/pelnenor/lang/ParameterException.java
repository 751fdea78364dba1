/*
 * Deprecated exception whose public constructors fix code -100, the code RuntimeErrorCreator maps
 * here; the protected constructor takes any code and call stack, so subclasses supply their own.
 */
package com.pelnenor.lang;

@Deprecated
public class ParameterException extends PelnenorExceptionBase {

	private static final long serialVersionUID = 1L;

	public ParameterException() {
		this(-100, null, null, null);
	}

	public ParameterException(String message) {
		this(-100, message, null, null);
	}

	public ParameterException(String message, Throwable cause) {
		this(-100, message, null, cause);
	}

	protected ParameterException(int code, String message, String callStack, Throwable cause) {
		super(code, message, callStack, cause);
	}

}
