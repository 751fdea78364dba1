/*
 * Turns a native error code into a Java throwable: the switch groups codes into exception types,
 * forwarding message and call stack to each, plus parameter name or external error where the
 * target constructor accepts them.
 */
package com.pelnenor.lang;

import java.util.Collection;

final class RuntimeErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int code, String message, String param, int externalError, String callStack, Collection<? extends Throwable> causes) {
		// Only the first cause is kept; null or empty causes give no cause, and causes [a, b] pass
		// a.
		Throwable cause = causes == null || causes.size() == 0 ? null : causes.iterator().next();

		switch (code) {
		case -18: return new NClassCastException(code, message, callStack, cause);
		case -16: case -13: case -12: case -10: return new NIllegalArgumentException(code, message, param, callStack, cause);
		case -11: case -3: return new NNullPointerException(code, message, param, callStack, cause);
		case -9: return new NIndexOutOfBoundsException(code, message, callStack, cause);
		case -17: case -8: return new NArithmeticException(code, message, callStack, cause);
		case -32: case -7: return new NIllegalStateException(code, message, callStack, cause);
		case -25: case -2: case -1: return new NRuntimeException(code, message, callStack, cause);
		case -6: case -5: return new NUnsupportedOperationException(code, message, callStack, cause);
		case -4: return new NOutOfMemoryError(code, message, callStack, cause);
		case -28: case -27: case -26: return new NUnsatisfiedLinkError(code, message, param, callStack, cause);
		case -24: return new NSecurityException(code, message, callStack, cause);
		case -200: return new NotActivatedException(code, message, callStack, cause);
		case -101: return new ParameterReadOnlyException(code, message, callStack, cause);
		case -100: return new ParameterException(code, message, callStack, cause);
		// Only this group receives externalError; param reaches only the argument, null-pointer
		// and link-error types.
		case -97: case -96: case -95: case -94: case -92: case -91: case -90:
			return new ExternalException(code, externalError, message, callStack, cause);
		// Any code not listed above becomes a generic PelnenorException.
		default: return new PelnenorException(code, message, callStack, cause);
		}
	}
}
