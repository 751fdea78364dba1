package standin;

/**
 * Native stand-in: a failing call. Its code is what the native function returns, and the
 * SDK's error calls read the code and message back (see {@link Errors}).
 */
final class Failure extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The codes the SDK's error creator knows. */
	static final int FAILED = -1, ARGUMENT_NULL = -3, NOT_SUPPORTED = -6, INVALID_OPERATION = -7,
			INDEX_OUT_OF_RANGE = -9, ARGUMENT = -10, FORMAT = -13, IO = -14;

	final int code;

	/** A failure with a null message is one a callback of the SDK reported; the error it recorded stays. */
	Failure(int code, String message) {
		super(message);
		this.code = code;
	}

	static Failure unsupported(String function) {
		return new Failure(NOT_SUPPORTED, function + " is not supported yet by the native stand-in");
	}
}
