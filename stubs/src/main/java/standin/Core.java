package standin;

import com.sun.jna.Function;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Native stand-in: the functions of NObject and NType that every wrapper relies on (types,
 * references, identity, properties by name, save, owner and property-changed callbacks), and
 * the helpers the rules use to call the SDK's callbacks.
 */
final class Core {

	private Core() {
	}

	// callbacks

	/** The function and parameter of a callback handle (HNCallback); null for a null handle. */
	static Obj.Callback callback(Obj h) {
		return h == null ? null : (Obj.Callback) h.data;
	}

	/** Calls a callback with the given arguments and its parameter; a failure it reports is kept as it set it. */
	static void invoke(Obj.Callback h, Object... args) {
		if (h == null) {
			throw new Failure(Failure.NOT_SUPPORTED, "no callback is given for this operation");
		}
		Object[] a = Arrays.copyOf(args, args.length + 1);
		a[args.length] = h.param() == 0 ? null : new Pointer(h.param());
		int r = Function.getFunction(new Pointer(h.function())).invokeInt(a);
		if (r < 0) {
			throw new Failure(r, null);
		}
	}

	/**
	 * Registers (add) the callback handle of argument 1 as a handler of an event of the object of
	 * argument 0, keeping a reference to it, or drops the registered one of the same function and
	 * parameter.
	 */
	static void handler(Call c, String event, boolean add) {
		Obj o = c.need(0);
		Obj cb = c.need(1);
		Obj gone = null;
		synchronized (o) {
			List<Obj> l = o.handlers.computeIfAbsent(event, k -> new ArrayList<>());
			if (add) {
				l.add(cb.ref());
			} else {
				for (Obj r : l) {
					if (callback(r).sameAs(callback(cb))) {
						gone = r;
						l.remove(r);
						break;
					}
				}
			}
		}
		if (gone != null) {
			gone.unref();
		}
	}

	static void propertyChanged(Obj o, String key) {
		Obj name = Obj.string(key).ref();
		try {
			o.fire("PropertyChanged", o.pointer(), name.pointer());
		} finally {
			name.unref();
		}
	}

	/** Sets or clears the owner of an item that enters or leaves a collection of container, and tells its owner-changed handlers. */
	static void ownerChanged(Obj container, Object item, Obj owner) {
		if (item instanceof Obj o && (owner != null || o.owner == container) && o.owner != owner) {
			o.owner = owner;
			o.fire("OwnerChanged", o.pointer());
		}
	}

	/**
	 * Tells the collection-changed handlers of a collection: (object, action, new items, their
	 * count, old items, their count, parameter), the items as native arrays that live for the call.
	 */
	static void collectionChanged(Obj o, String item, int action, List<Object> newItems, List<Object> oldItems) {
		synchronized (o) {
			if (o.handlers.getOrDefault(item + "CollectionChanged", List.of()).isEmpty()) {
				return;
			}
		}
		Pointer news = newItems.isEmpty() ? null : NativeArrays.write(newItems, null);
		Pointer olds = oldItems.isEmpty() ? null : NativeArrays.write(oldItems, null);
		try {
			o.fire(item + "CollectionChanged", o.pointer(), action, news, newItems.size(), olds, oldItems.size());
		} finally {
			free(news, newItems);
			free(olds, oldItems);
		}
	}

	private static void free(Pointer p, List<Object> items) {
		if (p != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof Obj o) {
					o.unref();
				}
			}
			Native.free(Pointer.nativeValue(p));
		}
	}

	// identity

	/** An object's content in the saved form, or null when it has none (then identity decides). */
	private static byte[] content(Obj o) {
		try {
			return Saved.save(o);
		} catch (Failure e) {
			return null;
		}
	}

	static boolean same(Obj a, Obj b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.type() != b.type()) {
			return false;
		}
		byte[] x = content(a);
		return x != null && Arrays.equals(x, content(b));
	}

	/** An object's text: a type's name, a string's or value's text, else its type's name. */
	static String text(Obj o) {
		if (o instanceof Type t) {
			return t.typeName;
		}
		Object d = o.data instanceof Values.Val v ? v.value() : o.data;
		if (d instanceof Obj x) {
			return text(x);
		}
		if (d instanceof String || d instanceof Number || d instanceof Boolean || d instanceof Character) {
			return String.valueOf(d);
		}
		return o.type().typeName;
	}

	private static void unrefArray(Call c, boolean free) {
		Pointer p = c.p(0);
		if (p == null) {
			return;
		}
		for (int i = 0; i < c.i(1); i++) {
			Pointer e = p.getPointer((long) i * Native.POINTER_SIZE);
			if (e != null) {
				Obj.get(Pointer.nativeValue(e)).unref();
				p.setPointer((long) i * Native.POINTER_SIZE, null);
			}
		}
		if (free) {
			Native.free(Pointer.nativeValue(p));
		}
	}

	/** The objects of an array argument (an NObjectArray: a native array of handles) and its count. */
	private static List<Obj> objects(Call c, int k) {
		List<Obj> l = new ArrayList<>();
		Pointer p = c.p(k);
		for (int i = 0; p != null && i < c.i(k + 1); i++) {
			Pointer e = p.getPointer((long) i * Native.POINTER_SIZE);
			l.add(e == null ? null : Obj.get(Pointer.nativeValue(e)));
		}
		return l;
	}

	private static void saved(Call c, byte[] b, int dst, int size) {
		Pointer p;
		long room;
		if (c.kinds[dst] == Call.Kind.OBJECT) {
			Io.Bytes buf = Io.bytes(c.need(dst));
			p = buf.memory;
			room = buf.size;
		} else {
			p = c.p(dst);
			room = c.l(dst + 1);
		}
		if (room < b.length) {
			throw new Failure(Failure.ARGUMENT, "the buffer holds " + room + " bytes; " + b.length + " are needed");
		}
		p.write(0, b, 0, b.length);
		c.out(size, (long) b.length);
	}

	private static void saveToStream(Call c, byte[] b, int k) throws Exception {
		Io.Stream s = Io.stream(c.need(k));
		if (!s.canWrite()) {
			throw new Failure(Failure.NOT_SUPPORTED, "the stream does not support writing");
		}
		try {
			s.write(b, 0, b.length);
		} catch (java.io.IOException e) {
			throw new Failure(Failure.IO, e.getMessage());
		}
	}

	static void install() {
		// strings and callback handles
		Dispatcher.on("NStringCreate", c -> {
			c.out(1, c.p(0) == null ? null : c.p(0).getString(0, "UTF-8"));
			return 0;
		});
		Dispatcher.on("NStringGetBuffer", c -> {
			byte[] b = String.valueOf(c.need(0).data).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			if (c.p(2) != null) {
				c.p(2).write(0, b, 0, Math.min(b.length, c.i(1)));
			}
			c.out(3, b.length);
			return 0;
		});
		Dispatcher.on("NStringFree", c -> {
			c.need(0).unref();
			return 0;
		});
		Dispatcher.on("NStringFreeArray", c -> {
			unrefArray(c, true);
			return 0;
		});
		Dispatcher.on("NCallbackCreate", c -> {
			c.out(3, new Obj(Type.named("NCallback"), new Obj.Callback(c.l(0), c.l(1), c.l(2))));
			return 0;
		});
		Dispatcher.on("NCallbackFree", c -> {
			c.need(0).unref();
			return 0;
		});
		Dispatcher.on("NCoreShutdown", c -> 0);
		// types
		Dispatcher.on("NObjectGetType", c -> {
			c.out(1, c.need(0).type());
			return 0;
		});
		Dispatcher.on("NTypeGetBaseType", c -> {
			c.out(1, ((Type) c.need(0)).base);
			return 0;
		});
		Dispatcher.on("NTypeHasOwnerType", c -> {
			Type t = (Type) c.need(0);
			c.out(1, t.kind == Type.Kind.OBJECT && !t.isA("NType"));
			return 0;
		});
		// references
		Dispatcher.on("NObjectRef", c -> {
			c.need(0).ref();
			return 0;
		});
		Dispatcher.on("NObjectUnref", c -> {
			if (c.o(0) != null) {
				c.o(0).unref();
			}
			return 0;
		});
		Dispatcher.on("NObjectUnrefElements", c -> {
			unrefArray(c, false);
			return 0;
		});
		Dispatcher.on("NObjectUnrefArray", c -> {
			unrefArray(c, true);
			return 0;
		});
		// identity
		Dispatcher.on("NObjectEquals", c -> {
			c.out(2, same(c.need(0), c.o(1)));
			return 0;
		});
		Dispatcher.on("NObjectGetHashCode", c -> {
			Obj o = c.need(0);
			byte[] b = content(o);
			c.out(1, b == null ? Long.hashCode(o.address) : Arrays.hashCode(b));
			return 0;
		});
		Dispatcher.on("NObjectCompareTo", c -> {
			Obj a = c.need(0), b = c.o(1);
			int r = 0;
			if (b == null) {
				r = 1;
			} else if (!same(a, b)) {
				byte[] x = content(a), y = content(b);
				r = x != null && y != null ? Arrays.compare(x, y) : 0;
				r = r != 0 ? r : Long.compare(a.address, b.address);
			}
			c.out(2, Integer.signum(r));
			return 0;
		});
		Dispatcher.on("NObjectToStringN", c -> {
			c.out(2, text(c.need(0)));
			return 0;
		});
		Dispatcher.on("NObjectClone", c -> {
			c.out(1, Saved.load(new java.io.ByteArrayInputStream(Saved.save(c.need(0))), null));
			return 0;
		});
		Dispatcher.on("NObjectGetFlags", c -> {
			c.out(1, c.need(0).flags);
			return 0;
		});
		Dispatcher.on("NObjectSetFlags", c -> {
			c.need(0).flags = c.i(1);
			return 0;
		});
		Dispatcher.on("NObjectGetOwnerEx", c -> {
			c.out(1, c.need(0).owner);
			return 0;
		});
		// properties
		Dispatcher.on("NObjectReset", c -> {
			Obj o = c.need(0);
			List<String> keys;
			synchronized (o) {
				keys = new ArrayList<>(o.props.keySet());
			}
			for (String k : keys) {
				reset(o, k);
			}
			return 0;
		});
		Dispatcher.on("NObjectResetPropertyN", c -> {
			reset(c.need(0), c.s(1));
			return 0;
		});
		Dispatcher.on("NObjectCopyProperties", c -> {
			Obj dst = c.need(0), src = c.need(1);
			Map<String, Object> values;
			synchronized (src) {
				values = new java.util.LinkedHashMap<>(src.props);
			}
			values.forEach((k, v) -> Rules.set(dst, k, v));
			return 0;
		});
		// save
		Dispatcher.on("NObjectGetSize", c -> {
			c.out(2, (long) Saved.save(c.need(0)).length);
			return 0;
		});
		Dispatcher.on("NObjectSaveToMemoryN", c -> {
			c.out(2, Io.buffer(Saved.save(c.need(0))));
			return 0;
		});
		Dispatcher.on("NObjectSaveToMemoryDstN", c -> {
			saved(c, Saved.save(c.need(0)), 1, 3);
			return 0;
		});
		Dispatcher.on("NObjectSaveToMemoryDst", c -> {
			saved(c, Saved.save(c.need(0)), 1, 4);
			return 0;
		});
		Dispatcher.on("NObjectSaveToStream", c -> {
			saveToStream(c, Saved.save(c.need(0)), 1);
			return 0;
		});
		Dispatcher.on("NObjectGetSizeMany", c -> {
			c.out(3, (long) Saved.saveMany(objects(c, 0)).length);
			return 0;
		});
		Dispatcher.on("NObjectSaveManyToMemoryN", c -> {
			c.out(3, Io.buffer(Saved.saveMany(objects(c, 0))));
			return 0;
		});
		Dispatcher.on("NObjectSaveManyToMemoryDstN", c -> {
			saved(c, Saved.saveMany(objects(c, 0)), 2, 4);
			return 0;
		});
		Dispatcher.on("NObjectSaveManyToMemoryDst", c -> {
			saved(c, Saved.saveMany(objects(c, 0)), 2, 5);
			return 0;
		});
		Dispatcher.on("NObjectSaveManyToStream", c -> {
			saveToStream(c, Saved.saveMany(objects(c, 0)), 2);
			return 0;
		});
		// events
		Dispatcher.on("NObjectAddOwnerChanged", c -> {
			handler(c, "OwnerChanged", true);
			return 0;
		});
		Dispatcher.on("NObjectRemoveOwnerChanged", c -> {
			handler(c, "OwnerChanged", false);
			return 0;
		});
		Dispatcher.on("NObjectAddPropertyChanged", c -> {
			handler(c, "PropertyChanged", true);
			return 0;
		});
		Dispatcher.on("NObjectRemovePropertyChanged", c -> {
			handler(c, "PropertyChanged", false);
			return 0;
		});
	}

	private static void reset(Obj o, String key) {
		Object old;
		boolean had;
		synchronized (o) {
			had = o.props.containsKey(key);
			old = o.props.remove(key);
		}
		Obj.release(old);
		if (had) {
			propertyChanged(o, key);
		}
	}
}
