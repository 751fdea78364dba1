package standin;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Native stand-in: asynchronous operations (NAsyncOperation). An operation runs its work on a
 * thread of its own; once done it keeps the result (a value, boxed as an NValue of its type, or an
 * object) or the error, and calls its completed handlers, at once for one added later.
 */
final class Async {

	/** An operation's data: its result or error once done; the result goes with the operation. */
	static final class Op implements AutoCloseable {

		boolean done;
		Obj result;
		Errors.Error error;

		@Override
		public void close() {
			Obj.release(result);
		}
	}

	private Async() {
	}

	/**
	 * Starts an operation whose work gives an object (with a reference the operation takes
	 * over), or a value of the given value type (an enum, for example); the operation is given
	 * with a reference the caller owns.
	 */
	static Obj start(String name, Type valueType, Callable<Object> work) {
		Op op = new Op();
		Obj o = new Obj(Type.named("NAsyncOperation", "com.pelnenor.util.concurrent.NAsyncOperation"), op);
		o.ref().ref();
		Thread t = new Thread(() -> {
			Obj result = null;
			Errors.Error error = null;
			try {
				Object r = work.call();
				result = r instanceof Obj x ? x : r == null ? null
						: new Obj(Type.named("NValue", "com.pelnenor.lang.NValue"), new Values.Val(valueType, r)).ref();
			} catch (Failure e) {
				Errors.Error last = Errors.last();
				error = e.getMessage() == null && last != null ? last : new Errors.Error(e.code, e.getMessage());
			} catch (Exception e) {
				error = new Errors.Error(Failure.FAILED, name + ": " + e);
			}
			synchronized (o) {
				op.done = true;
				op.result = result;
				op.error = error;
			}
			try {
				o.fire("Completed", o.pointer());
			} finally {
				o.unref();
			}
		}, name);
		t.setDaemon(true);
		t.start();
		return o;
	}

	static void install() {
		Dispatcher.on("NAsyncOperationAddCompleted", c -> {
			Obj o = c.need(0);
			boolean done;
			synchronized (o) {
				done = ((Op) o.data).done;
				if (!done) {
					o.handlers.computeIfAbsent("Completed", k -> new ArrayList<>()).add(c.need(1).ref());
				}
			}
			if (done) {
				Core.invoke(Core.callback(c.need(1)), o.pointer());
			}
			return 0;
		});
		Dispatcher.on("NAsyncOperationGetError", c -> {
			Obj o = c.need(0);
			Op op = (Op) o.data;
			synchronized (o) {
				c.out(1, op.error == null ? null : new Obj(Type.named("NError"), op.error));
			}
			return 0;
		});
		Dispatcher.on("NAsyncOperationGetResult", c -> {
			Obj o = c.need(0);
			Op op = (Op) o.data;
			synchronized (o) {
				if (!op.done) {
					throw new Failure(Failure.INVALID_OPERATION, "the operation is not done");
				}
				c.out(1, op.result);
			}
			return 0;
		});
	}
}
