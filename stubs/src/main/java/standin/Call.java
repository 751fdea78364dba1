package standin;

import com.sun.jna.Callback;
import com.sun.jna.IntegerType;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.nio.Buffer;

/**
 * Native stand-in: one call of a native function. Holds the function's name, the Java class and
 * parameter types of the native method that was called, and the raw arguments; reads them as
 * values and writes out-parameters through their addresses.
 */
final class Call {

	/** What a parameter is, from its Java type. */
	enum Kind {
		INT, LONG, SHORT, BYTE, FLOAT, DOUBLE, BOOL, CHAR, SIZE, OBJECT, STRING, CALLBACK_HANDLE,
		OUT_INT, OUT_LONG, OUT_SHORT, OUT_BYTE, OUT_FLOAT, OUT_DOUBLE, OUT_BOOL, OUT_SIZE, OUT_OBJECT, OUT_STRING, OUT_POINTER,
		STRUCT, FUNCTION, BUFFER, ARRAY, JAVA_STRING, POINTER
	}

	final String name;
	final Class<?> owner;
	final Class<?>[] types;
	final Kind[] kinds;
	final long[] args;

	Call(String name, Class<?> owner, Class<?>[] types, long[] args) {
		this.name = name;
		this.owner = owner;
		this.types = types;
		this.args = args;
		kinds = new Kind[args.length];
		for (int i = 0; i < args.length; i++) {
			kinds[i] = i < types.length ? kind(types[i]) : Kind.LONG;
		}
	}

	static Kind kind(Class<?> t) {
		if (t == int.class) {
			return Kind.INT;
		} else if (t == long.class) {
			return Kind.LONG;
		} else if (t == short.class) {
			return Kind.SHORT;
		} else if (t == byte.class) {
			return Kind.BYTE;
		} else if (t == float.class) {
			return Kind.FLOAT;
		} else if (t == double.class) {
			return Kind.DOUBLE;
		} else if (t == boolean.class) {
			return Kind.BOOL;
		} else if (t == char.class) {
			return Kind.CHAR;
		} else if (IntegerType.class.isAssignableFrom(t)) {
			return Kind.SIZE;
		} else if (Memory.class.isAssignableFrom(t)) {
			return Kind.STRUCT;
		} else if (Callback.class.isAssignableFrom(t)) {
			return Kind.FUNCTION;
		} else if (Buffer.class.isAssignableFrom(t)) {
			return Kind.BUFFER;
		} else if (t.isArray()) {
			return Kind.ARRAY;
		} else if (t == String.class) {
			return Kind.JAVA_STRING;
		}
		for (Class<?> c = t; c != null; c = c.getSuperclass()) {
			switch (c.getSimpleName()) {
			case "HNObject": return Kind.OBJECT;
			case "HNString": return Kind.STRING;
			case "HNCallback": return Kind.CALLBACK_HANDLE;
			case "IntByReference": return Kind.OUT_INT;
			case "LongByReference": return Kind.OUT_LONG;
			case "ShortByReference": return Kind.OUT_SHORT;
			case "ByteByReference": return Kind.OUT_BYTE;
			case "FloatByReference": return Kind.OUT_FLOAT;
			case "DoubleByReference": return Kind.OUT_DOUBLE;
			case "BooleanByReference": return Kind.OUT_BOOL;
			case "NativeSizeByReference": return Kind.OUT_SIZE;
			case "HNObjectByReference": return Kind.OUT_OBJECT;
			case "HNStringByReference": return Kind.OUT_STRING;
			case "PointerByReference": return Kind.OUT_POINTER;
			default:
			}
		}
		return Kind.POINTER;
	}

	private static final java.util.Map<Class<?>, Integer> STRUCT_SIZES = new java.util.concurrent.ConcurrentHashMap<>();

	/** The size of a structure class (an NStructure), read from an instance made with its no-argument constructor. */
	static int structSize(Class<?> t) {
		return STRUCT_SIZES.computeIfAbsent(t, c -> {
			try {
				return (int) ((Memory) c.getDeclaredConstructor().newInstance()).size();
			} catch (ReflectiveOperationException e) {
				throw new Failure(Failure.NOT_SUPPORTED, "the size of " + c.getName() + " is unknown: " + e);
			}
		});
	}

	int count() {
		return args.length;
	}

	int i(int k) {
		return (int) args[k];
	}

	long l(int k) {
		return args[k];
	}

	boolean b(int k) {
		return args[k] != 0;
	}

	float f(int k) {
		return Float.intBitsToFloat((int) args[k]);
	}

	double d(int k) {
		return Double.longBitsToDouble(args[k]);
	}

	Pointer p(int k) {
		return args[k] == 0 ? null : new Pointer(args[k]);
	}

	/** The object a handle argument names; null for a null handle. */
	Obj o(int k) {
		return Obj.get(args[k]);
	}

	/** Like {@link #o(int)}, but a null handle fails as a null argument. */
	Obj need(int k) {
		Obj o = Obj.get(args[k]);
		if (o == null) {
			throw new Failure(Failure.ARGUMENT_NULL, name + ": argument " + k + " is null");
		}
		return o;
	}

	/** The text of a string handle (HNString); null for a null handle. */
	String s(int k) {
		Obj o = Obj.get(args[k]);
		return o == null ? null : (String) o.data;
	}

	/** The bytes of a structure argument (an NStructure, which is JNA memory). */
	byte[] struct(int k) {
		return p(k).getByteArray(0, structSize(types[k]));
	}

	/**
	 * The argument as a value to keep: boxed primitives, a String for a string handle, an
	 * {@link Obj} for an object handle, the bytes of a structure, the value an optional value's
	 * reference holds (null for a null reference).
	 */
	Object value(int k) {
		switch (kinds[k]) {
		case INT: return i(k);
		case LONG: case SIZE: return l(k);
		case SHORT: return (short) args[k];
		case BYTE: return (byte) args[k];
		case FLOAT: return f(k);
		case DOUBLE: return d(k);
		case BOOL: return b(k);
		case CHAR: return (char) args[k];
		case OBJECT: return o(k);
		case STRING: return s(k);
		case STRUCT: return p(k) == null ? null : struct(k);
		case OUT_INT: return p(k) == null ? null : p(k).getInt(0); // an optional value: null when not given
		case OUT_LONG: return p(k) == null ? null : p(k).getLong(0);
		case OUT_BYTE: return p(k) == null ? null : p(k).getByte(0);
		default: throw new Failure(Failure.NOT_SUPPORTED, name + ": argument " + k + " of type " + types[k].getSimpleName() + " cannot be kept");
		}
	}

	/** The zero value of what an out-parameter or argument carries. */
	Object zero(int k) {
		switch (kinds[k]) {
		case INT: case OUT_INT: return 0;
		case LONG: case SIZE: case OUT_LONG: case OUT_SIZE: return 0L;
		case SHORT: case OUT_SHORT: return (short) 0;
		case BYTE: case OUT_BYTE: return (byte) 0;
		case FLOAT: case OUT_FLOAT: return 0f;
		case DOUBLE: case OUT_DOUBLE: return 0d;
		case BOOL: case OUT_BOOL: return false;
		case CHAR: return (char) 0;
		case STRUCT: return new byte[structSize(types[k])];
		default: return null;
		}
	}

	/**
	 * Writes a value through an out-parameter (or into a structure argument). An object written
	 * out gains a reference, which the caller owns; a string is written as a new string handle.
	 */
	void out(int k, Object v) {
		Pointer p = p(k);
		if (p == null) {
			return;
		}
		switch (kinds[k]) {
		case OUT_INT: p.setInt(0, v == null ? 0 : ((Number) v).intValue()); break;
		case OUT_LONG: p.setLong(0, v == null ? 0 : ((Number) v).longValue()); break;
		case OUT_SHORT: p.setShort(0, v == null ? 0 : ((Number) v).shortValue()); break;
		case OUT_BYTE: p.setByte(0, v == null ? 0 : ((Number) v).byteValue()); break;
		case OUT_FLOAT: p.setFloat(0, v == null ? 0 : ((Number) v).floatValue()); break;
		case OUT_DOUBLE: p.setDouble(0, v == null ? 0 : ((Number) v).doubleValue()); break;
		case OUT_BOOL: p.setInt(0, Boolean.TRUE.equals(v) || v instanceof Number && ((Number) v).intValue() != 0 ? 1 : 0); break;
		case OUT_SIZE:
			long n = v == null ? 0 : ((Number) v).longValue();
			if (Native.SIZE_T_SIZE == 8) {
				p.setLong(0, n);
			} else {
				p.setInt(0, (int) n);
			}
			break;
		case OUT_OBJECT: case OUT_POINTER:
			p.setPointer(0, v == null ? null : ((Obj) v).ref().pointer());
			break;
		case OUT_STRING:
			p.setPointer(0, v == null ? null : Obj.string(v.toString()).ref().pointer());
			break;
		case STRUCT:
			byte[] bytes = (byte[]) v;
			p.write(0, bytes, 0, Math.min(bytes.length, structSize(types[k])));
			break;
		default:
			throw new Failure(Failure.NOT_SUPPORTED, name + ": argument " + k + " of type " + types[k].getSimpleName() + " is no out-parameter");
		}
	}

	/** The index of the last parameter. */
	int last() {
		return args.length - 1;
	}

	boolean isOut(int k) {
		return k >= 0 && k < kinds.length && kinds[k].name().startsWith("OUT_");
	}
}
