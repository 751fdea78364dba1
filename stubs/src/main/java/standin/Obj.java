package standin;

import com.sun.jna.Function;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Native stand-in: an object behind a handle. Handles are fake addresses that nothing reads
 * through; the table maps them to their objects. An object keeps its type, reference count,
 * owner, flags, property values, lists (collections), registered callbacks and, for the kinds
 * that need one, its data (a string's text, a buffer's bytes, a stream's state).
 */
class Obj {

	private static final Map<Long, Obj> TABLE = new ConcurrentHashMap<>();
	private static final AtomicLong NEXT = new AtomicLong(0x5a0000000000L);

	final long address = NEXT.addAndGet(16);
	final Type type;
	int refs;
	Obj owner;
	int flags;
	/** Property values by name: boxed primitives, Strings, Objs, structure bytes. */
	final Map<String, Object> props = new LinkedHashMap<>();
	/** Collections by item name; each item is a value as in {@link #props}. */
	final Map<String, List<Object>> lists = new LinkedHashMap<>();
	final Map<String, Integer> capacities = new HashMap<>();
	/** Registered callbacks (callback objects, whose data is a {@link Callback}) by event name. */
	final Map<String, List<Obj>> handlers = new HashMap<>();
	Object data;

	/**
	 * A callback handle's data: a function pointer, the parameter it is called with, and the
	 * function that is called with the parameter once the handle is gone.
	 */
	record Callback(long function, long param, long free) {

		boolean sameAs(Callback h) {
			return h != null && function == h.function && param == h.param;
		}
	}

	Obj(Type type) {
		this.type = type;
		TABLE.put(address, this);
	}

	Obj(Type type, Object data) {
		this(type);
		this.data = data;
	}

	static Obj get(long address) {
		if (address == 0) {
			return null;
		}
		Obj o = TABLE.get(address);
		if (o == null) {
			throw new Failure(Failure.ARGUMENT, "0x" + Long.toHexString(address) + " is no handle of the native stand-in");
		}
		return o;
	}

	static Obj string(String text) {
		return new Obj(Type.named("NString"), text);
	}

	/** This object's type; the NType type is its own type. */
	Type type() {
		return type != null ? type : (Type) this;
	}

	Pointer pointer() {
		return new Pointer(address);
	}

	synchronized Obj ref() {
		refs++;
		return this;
	}

	/** Drops a reference; the last one frees the object and the references it holds. */
	void unref() {
		synchronized (this) {
			if (--refs > 0 || this instanceof Type) {
				return;
			}
		}
		TABLE.remove(address);
		for (Object v : props.values()) {
			release(v);
		}
		for (List<Object> l : lists.values()) {
			l.forEach(Obj::release);
		}
		for (List<Obj> l : handlers.values()) {
			l.forEach(Obj::release);
		}
		if (data instanceof Callback h && h.free != 0) {
			Function.getFunction(new Pointer(h.free)).invokeInt(new Object[] {h.param == 0 ? null : new Pointer(h.param)});
		}
		if (data instanceof AutoCloseable c) {
			try {
				c.close();
			} catch (Exception e) {
				// the object is gone either way
			}
		}
	}

	/** Takes a reference to a value that is kept (an Obj); other values need none. */
	static Object keep(Object v) {
		if (v instanceof Obj o) {
			o.ref();
		}
		return v;
	}

	static void release(Object v) {
		if (v instanceof Obj o) {
			o.unref();
		}
	}

	List<Object> list(String name) {
		return lists.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Calls the callbacks registered for an event with the given leading arguments and the parameter. */
	void fire(String event, Object... leading) {
		List<Obj> l;
		synchronized (this) {
			l = handlers.containsKey(event) ? new ArrayList<>(handlers.get(event)) : List.of();
		}
		for (Obj cb : l) {
			Callback h = (Callback) cb.data;
			Object[] a = new Object[leading.length + 1];
			System.arraycopy(leading, 0, a, 0, leading.length);
			a[leading.length] = h.param == 0 ? null : new Pointer(h.param);
			int r = Function.getFunction(new Pointer(h.function)).invokeInt(a);
			if (r < 0) {
				throw new Failure(r, null);
			}
		}
	}

	@Override
	public String toString() {
		return type().typeName + "@" + Long.toHexString(address);
	}
}
