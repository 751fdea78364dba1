package standin;

import java.lang.StackWalker.StackFrame;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Native stand-in: the Java entry point. Every native function of the stand-in library comes
 * here through {@link #call(String, long[])}. A function is served by the handler registered
 * under its name, else by the general rules ({@link Rules}), else it fails with an error that
 * names it ("... is not supported yet by the native stand-in").
 * <p>
 * To give functions real work, a class of this package registers handlers by name with
 * {@link #on(String, Handler)} in a static install() and is added to {@link #INSTALLERS}. A
 * handler reads its arguments and writes out-parameters through {@link Call}, keeps objects as
 * {@link Obj} (made with a {@link Type}, e.g. {@code Type.named("NImage", "com.pelnenor.images.NImage")}),
 * and fails by throwing {@link Failure} with one of the SDK's error codes.
 */
public final class Dispatcher {

	/** Does one native function's work; the result is what the function returns. */
	interface Handler {

		long call(Call c) throws Exception;
	}

	private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
	/** The rule found for each native method (class, name and parameter types); NONE when none fits. */
	private static final Map<String, Handler> RULES = new ConcurrentHashMap<>();
	private static final Handler NONE = c -> {
		throw Failure.unsupported(c.name);
	};
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
	/** The classes that register handlers by name, each through a static install(). */
	private static final Runnable[] INSTALLERS = {Core::install, Errors::install, Values::install, Io::install,
			Images::install, Sound::install, Engine::install, Client::install, Devices::install, ClientCapture::install, Standards::install,
			Licensing::install, Plugins::install};

	static {
		for (Runnable r : INSTALLERS) {
			r.run();
		}
	}

	private Dispatcher() {
	}

	/** Registers the handler of a native function. */
	static void on(String name, Handler h) {
		HANDLERS.put(name, h);
	}

	/**
	 * Called from C for every native function. The native method that was called is found on the
	 * stack, which gives its class and parameter types. Whatever fails becomes an error code and
	 * the last error.
	 */
	public static long call(String name, long[] args) {
		try {
			StackFrame f = WALKER.walk(s -> s.filter(x -> x.isNativeMethod() && x.getMethodName().equals(name)).findFirst().orElse(null));
			Call c = f == null ? new Call(name, null, new Class<?>[0], args)
					: new Call(name, f.getDeclaringClass(), f.getMethodType().parameterArray(), args);
			if (f != null) {
				Type.loader(f.getDeclaringClass().getClassLoader());
			}
			Handler h = HANDLERS.get(name);
			if (h == null) {
				String key = (f == null ? "" : f.getDeclaringClass().getName() + f.getDescriptor()) + "#" + name;
				h = RULES.get(key);
				if (h == null) {
					h = Rules.find(c);
					h = h == null ? NONE : h;
					RULES.put(key, h);
				}
			}
			return h.call(c);
		} catch (Failure e) {
			return Errors.set(e.code, e.getMessage());
		} catch (Throwable e) {
			return Errors.set(Failure.FAILED, name + ": " + e);
		}
	}
}
