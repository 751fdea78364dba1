package com.pelnenor.lang;

import java.io.IOException;

/**
 * Checks the int results of native functions: a negative result is an error code and becomes an
 * exception, any other result is returned as it is (often a count).
 */
public final class NResult {

	/**
	 * The code of an input/output error; it becomes an IOException where the caller can throw
	 * one.
	 */
	static final int IO_ERROR = -14;

	/**
	 * The code for a Java failure that has no closer code.
	 */
	private static final int FAILED = -1;

	private NResult() {
	}

	private static RuntimeException raise(Throwable th) {
		if (th instanceof Error) {
			throw (Error) th;
		}
		return th instanceof RuntimeException ? (RuntimeException) th : new NRuntimeException(FAILED, null, null, th);
	}

	/**
	 * Throws the exception for a negative result, or returns the result.
	 */
	public static int check(int result) {
		if (result < 0) {
			throw raise(NError.getLast(result));
		}
		return result;
	}

	/**
	 * Like check, but an input/output error is returned for {@link #checkIO(int)}.
	 */
	public static int checkUnchecked(int result) {
		if (result < 0 && result != IO_ERROR) {
			throw raise(NError.getLast(result));
		}
		return result;
	}

	/**
	 * Throws IOException for an input/output error; other results are returned.
	 */
	public static int checkIO(int result) throws IOException {
		if (result == IO_ERROR) {
			Throwable th = NError.getLast(result);
			throw new IOException(th.getMessage(), th.getCause());
		}
		return result;
	}

	public static void checkAll(int result) {
		check(result);
	}

	/**
	 * Check used while an error is being read, where the last error must not be fetched again.
	 */
	static int checkError(int result) {
		if (result < 0) {
			throw raise(NError.create(result, null, null, 0, null));
		}
		return result;
	}

	/**
	 * Records th as the native last error and returns its code, for a callback to return. Never
	 * throws.
	 */
	public static int setLastError(Throwable th) {
		int code = getCode(th);
		try {
			NError.setLast(code, th == null ? null : th.getMessage());
		} catch (Throwable e) {
			// The code is returned even when the error can not be recorded.
		}
		return code;
	}

	private static int getCode(Throwable th) {
		if (th instanceof NCodedError) {
			return ((NCodedError) th).getCode();
		} else if (th instanceof IOException) {
			return IO_ERROR;
		} else if (th instanceof ClassCastException) {
			return -18;
		} else if (th instanceof NullPointerException) {
			return -3;
		} else if (th instanceof IllegalArgumentException) {
			return -10;
		} else if (th instanceof IndexOutOfBoundsException) {
			return -9;
		} else if (th instanceof ArithmeticException) {
			return -8;
		} else if (th instanceof IllegalStateException) {
			return -7;
		} else if (th instanceof UnsupportedOperationException) {
			return -5;
		} else if (th instanceof OutOfMemoryError) {
			return -4;
		} else if (th instanceof UnsatisfiedLinkError) {
			return -26;
		} else if (th instanceof SecurityException) {
			return -24;
		}
		return FAILED;
	}
}
