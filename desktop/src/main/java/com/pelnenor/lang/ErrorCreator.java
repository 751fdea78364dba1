package com.pelnenor.lang;

import java.util.Collection;

/**
 * Makes the Java exception for a native error.
 */
abstract class ErrorCreator {

	protected abstract Throwable create(int code, String message, String param, int externalError, String callStack, Collection<? extends Throwable> causes);
}
