package standin;

/**
 * Native stand-in: errors. Each thread has a last error, which a failing call records and the
 * SDK's error calls (NErrorGetLast, NErrorGetCode, NErrorGetMessageN, ...) read back, so that
 * NResult.check raises the SDK's own exceptions.
 */
final class Errors {

	record Error(int code, String message) {
	}

	private static final ThreadLocal<Error> LAST = new ThreadLocal<>();

	private Errors() {
	}

	/** Keeps the error as the thread's last and returns its code; a null message keeps a last error of that code that is already there. */
	static int set(int code, String message) {
		Error e = LAST.get();
		if (message != null || e == null || e.code != code) {
			LAST.set(new Error(code, message));
		}
		return code;
	}

	static Error last() {
		return LAST.get();
	}

	private static Error error(Call c) {
		return (Error) c.need(0).data;
	}

	static void install() {
		Dispatcher.on("NErrorGetLast", c -> {
			Error e = LAST.get();
			c.out(0, e == null ? null : new Obj(Type.named("NError"), e));
			return 0;
		});
		Dispatcher.on("NErrorSetLastN", c -> {
			LAST.set(new Error(c.i(0), c.s(1)));
			return 0;
		});
		Dispatcher.on("NErrorGetCode", c -> {
			c.out(1, error(c).code);
			return 0;
		});
		Dispatcher.on("NErrorGetMessageN", c -> {
			c.out(1, error(c).message);
			return 0;
		});
		Dispatcher.on("NErrorGetParamN", c -> {
			c.out(1, null);
			return 0;
		});
		Dispatcher.on("NErrorGetExternalError", c -> {
			c.out(1, 0);
			return 0;
		});
		Dispatcher.on("NErrorGetInnerError", c -> {
			c.out(1, null);
			return 0;
		});
	}
}
