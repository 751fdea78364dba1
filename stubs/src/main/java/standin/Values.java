package standin;

import com.sun.jna.Pointer;

/**
 * Native stand-in: boxed values (NValue) and the properties reached by name
 * (NObjectGetPropertyN, NObjectSetPropertyN), which keep the same values as the XGetP / XSetP
 * functions. In native memory a value is laid out as NValue says: Boolean a 4-byte int, numbers
 * their width, enums a 4-byte int, strings a string handle, objects an object handle, callbacks a
 * callback handle, structures their bytes.
 */
final class Values {

	/** An NValue's data: its type and the value (as properties keep it). */
	record Val(Type type, Object value) implements AutoCloseable {

		@Override
		public void close() {
			Obj.release(value);
		}
	}

	private Values() {
	}

	/** The value type a kept value is boxed as. */
	static Type typeOf(Object v) {
		String name = v instanceof Integer ? "NInt32" : v instanceof Long ? "NInt64" : v instanceof Short ? "NInt16"
				: v instanceof Byte ? "NByte" : v instanceof Float ? "NSingle" : v instanceof Double ? "NDouble"
				: v instanceof Boolean ? "NBoolean" : v instanceof String ? "NString" : null;
		if (name != null) {
			return Type.named(name);
		}
		if (v instanceof Obj o) {
			return o.type();
		}
		throw new Failure(Failure.NOT_SUPPORTED, "a " + v.getClass().getSimpleName() + " value cannot be boxed by the native stand-in");
	}

	static Obj box(Object v) {
		return v == null ? null : new Obj(Type.named("NValue", "com.pelnenor.lang.NValue"), new Val(typeOf(v), Obj.keep(v)));
	}

	static Object unbox(Obj o) {
		if (o == null) {
			return null;
		}
		if (!(o.data instanceof Val v)) {
			throw new Failure(Failure.ARGUMENT, o + " is no value");
		}
		return v.value;
	}

	/** Reads a value of type t from native memory. */
	static Object read(Type t, Pointer p, long size) {
		switch (t.typeName) {
		case "NBoolean": return p.getInt(0) != 0;
		case "NByte": return p.getByte(0);
		case "NInt16": return p.getShort(0);
		case "NInt32": return p.getInt(0);
		case "NInt64": return p.getLong(0);
		case "NSingle": return p.getFloat(0);
		case "NDouble": return p.getDouble(0);
		case "NString": return p.getPointer(0) == null ? null : Obj.get(Pointer.nativeValue(p.getPointer(0))).data;
		default:
		}
		switch (t.kind) {
		case OBJECT:
		case CALLBACK:
			return p.getPointer(0) == null ? null : Obj.get(Pointer.nativeValue(p.getPointer(0)));
		case ENUM:
			return p.getInt(0);
		case STRUCTURE:
			return p.getByteArray(0, (int) size);
		default:
			return size == 1 ? (Object) p.getByte(0) : size == 2 ? (Object) p.getShort(0) : size == 8 ? (Object) p.getLong(0) : (Object) p.getInt(0);
		}
	}

	/** Writes a value as type t to native memory; strings and objects as new handles. */
	static void write(Object v, Type t, Pointer p, long size) {
		switch (t.typeName) {
		case "NString":
			p.setPointer(0, v == null ? null : Obj.string(v instanceof Obj o ? Core.text(o) : String.valueOf(v)).ref().pointer());
			return;
		case "NBoolean":
			p.setInt(0, v instanceof Boolean b ? (b ? 1 : 0) : number(v).longValue() != 0 ? 1 : 0);
			return;
		case "NSingle":
			p.setFloat(0, number(v).floatValue());
			return;
		case "NDouble":
			p.setDouble(0, number(v).doubleValue());
			return;
		default:
		}
		if (t.kind == Type.Kind.OBJECT || t.kind == Type.Kind.CALLBACK) {
			if (v != null && !(v instanceof Obj o && (t.kind == Type.Kind.CALLBACK || o.type().isA(t.typeName)))) {
				throw new Failure(Failure.INVALID_OPERATION, "a " + v + " is no " + t.typeName);
			}
			p.setPointer(0, v == null ? null : ((Obj) v).ref().pointer());
		} else if (t.kind == Type.Kind.STRUCTURE) {
			if (!(v instanceof byte[] b)) {
				throw new Failure(Failure.INVALID_OPERATION, "the value is no " + t.typeName);
			}
			p.write(0, b, 0, (int) Math.min(b.length, size));
		} else if (size == 1) {
			p.setByte(0, number(v).byteValue());
		} else if (size == 2) {
			p.setShort(0, number(v).shortValue());
		} else if (size == 8) {
			p.setLong(0, number(v).longValue());
		} else {
			p.setInt(0, number(v).intValue());
		}
	}

	private static Number number(Object v) {
		if (v instanceof Number n) {
			return n;
		} else if (v instanceof Boolean b) {
			return b ? 1 : 0;
		} else if (v instanceof String s) {
			try {
				return s.contains(".") ? (Number) Double.parseDouble(s) : (Number) Long.parseLong(s.trim());
			} catch (NumberFormatException e) {
				throw new Failure(Failure.FORMAT, "\"" + s + "\" is no number");
			}
		}
		throw new Failure(Failure.INVALID_OPERATION, "the value " + v + " is no number");
	}

	static void install() {
		Dispatcher.on("NValueCreate", c -> {
			Type t = (Type) c.need(0);
			Object v = c.p(1) == null ? null : read(t, c.p(1), c.l(2));
			c.out(3, new Obj(Type.named("NValue", "com.pelnenor.lang.NValue"), new Val(t, Obj.keep(v))));
			return 0;
		});
		Dispatcher.on("NValueGetValueType", c -> {
			c.out(1, ((Val) c.need(0).data).type);
			return 0;
		});
		Dispatcher.on("NValueGetValue", c -> {
			write(unbox(c.need(0)), (Type) c.need(1), c.p(2), c.l(3));
			return 0;
		});
		Dispatcher.on("NObjectGetPropertyN", c -> {
			Obj o = c.need(0);
			Object v;
			synchronized (o) {
				v = o.props.get(c.s(1));
			}
			c.out(2, box(v));
			return 0;
		});
		Dispatcher.on("NObjectSetPropertyN", c -> {
			Rules.set(c.need(0), c.s(1), unbox(c.o(2)));
			return 0;
		});
		Dispatcher.on("NObjectCaptureProperties", c -> {
			Obj o = c.need(0), bag = c.need(1);
			java.util.Map<String, Object> values;
			synchronized (o) {
				values = new java.util.LinkedHashMap<>(o.props);
			}
			values.forEach((k, v) -> Rules.set(bag, k, v));
			return 0;
		});
	}
}
