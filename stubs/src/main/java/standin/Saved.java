package standin;

import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Native stand-in: the stand-in's own format for saved objects. An object is saved as its type
 * (name and Java class), flags, data, properties and collections, each value tagged with its
 * kind; objects inside are saved in place; an image's pixels as PNG. Objects whose data has no
 * saved form (streams) can't be saved.
 */
final class Saved {

	private static final int MAGIC = 0x534f424a; // "SOBJ"
	private static final int MANY = 0x534d4e59; // "SMNY"

	private Saved() {
	}

	static byte[] save(Obj o) {
		if (o.type().isA("BerTlv")) {
			return ((byte[]) o.data).clone(); // a BER-TLV data object saves as its encoding
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(b)) {
			out.writeInt(MAGIC);
			object(out, o, new IdentityHashMap<>());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	static byte[] saveMany(List<Obj> objects) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(b)) {
			out.writeInt(MANY);
			out.writeInt(objects.size());
			for (Obj o : objects) {
				out.write(save(o));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	private static void object(DataOutputStream out, Obj o, Map<Obj, Obj> path) throws IOException {
		if (path.put(o, o) != null) {
			throw new Failure(Failure.INVALID_OPERATION, o + " holds itself and cannot be saved");
		}
		Type t = o.type();
		out.writeUTF(t.typeName);
		out.writeUTF(t.cls == null ? "" : t.cls.getName());
		synchronized (o) {
			out.writeInt(o.flags);
			Object data = o.data instanceof Io.Bytes b ? b.get() : o.data;
			value(out, data, path);
			out.writeInt(o.props.size());
			for (Map.Entry<String, Object> e : o.props.entrySet()) {
				out.writeUTF(e.getKey());
				value(out, e.getValue(), path);
			}
			out.writeInt(o.lists.size());
			for (Map.Entry<String, List<Object>> e : o.lists.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeInt(e.getValue().size());
				for (Object v : e.getValue()) {
					value(out, v, path);
				}
			}
		}
		path.remove(o);
	}

	private static void value(DataOutputStream out, Object v, Map<Obj, Obj> path) throws IOException {
		if (v == null) {
			out.writeByte('0');
		} else if (v instanceof Integer i) {
			out.writeByte('I');
			out.writeInt(i);
		} else if (v instanceof Long l) {
			out.writeByte('J');
			out.writeLong(l);
		} else if (v instanceof Short s) {
			out.writeByte('S');
			out.writeShort(s);
		} else if (v instanceof Byte b) {
			out.writeByte('B');
			out.writeByte(b);
		} else if (v instanceof Float f) {
			out.writeByte('F');
			out.writeFloat(f);
		} else if (v instanceof Double d) {
			out.writeByte('D');
			out.writeDouble(d);
		} else if (v instanceof Boolean z) {
			out.writeByte('Z');
			out.writeBoolean(z);
		} else if (v instanceof Character ch) {
			out.writeByte('C');
			out.writeChar(ch);
		} else if (v instanceof String s) {
			out.writeByte('T');
			byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			out.writeInt(b.length);
			out.write(b);
		} else if (v instanceof byte[] b) {
			out.writeByte('R');
			out.writeInt(b.length);
			out.write(b);
		} else if (v instanceof java.awt.image.BufferedImage p) {
			byte[] b = Images.encode(p, "png");
			out.writeByte('P');
			out.writeInt(b.length);
			out.write(b);
		} else if (v instanceof Obj o) {
			out.writeByte('O');
			object(out, o, path);
		} else if (v instanceof Values.Val x) {
			out.writeByte('V');
			out.writeUTF(x.type().typeName);
			out.writeUTF(x.type().cls == null ? "" : x.type().cls.getName());
			value(out, x.value(), path);
		} else {
			throw new Failure(Failure.NOT_SUPPORTED, "a " + v.getClass().getSimpleName() + " cannot be saved by the native stand-in");
		}
	}

	/** Reads one saved object; it must be a t (or of a type derived from t). */
	static Obj load(InputStream in, Type t) throws IOException {
		DataInputStream d = new DataInputStream(in);
		if (d.readInt() != MAGIC) {
			throw new Failure(Failure.FORMAT, "the data is no object saved by the native stand-in");
		}
		Obj o = object(d);
		if (t != null && !o.type().isA(t.typeName)) {
			o.ref().unref();
			throw new Failure(Failure.FORMAT, "the data holds a " + o.type().typeName + ", not a " + t.typeName);
		}
		return o;
	}

	private static Obj object(DataInputStream in) throws IOException {
		String name = in.readUTF();
		String cls = in.readUTF();
		Obj o = name.equals("NBuffer") ? null : new Obj(cls.isEmpty() ? Type.named(name) : Type.named(name, cls));
		int flags = in.readInt();
		Object data = value(in);
		if (o == null) {
			o = Io.buffer((byte[]) data);
		} else {
			o.data = data;
		}
		o.flags = flags;
		for (int n = in.readInt(); n > 0; n--) {
			o.props.put(in.readUTF(), Obj.keep(value(in)));
		}
		for (int n = in.readInt(); n > 0; n--) {
			List<Object> l = new ArrayList<>();
			String key = in.readUTF();
			for (int m = in.readInt(); m > 0; m--) {
				Object v = Obj.keep(value(in));
				if (v instanceof Obj item) {
					item.owner = o;
				}
				l.add(v);
			}
			o.lists.put(key, l);
		}
		return o;
	}

	private static Object value(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
		case '0': return null;
		case 'I': return in.readInt();
		case 'J': return in.readLong();
		case 'S': return in.readShort();
		case 'B': return in.readByte();
		case 'F': return in.readFloat();
		case 'D': return in.readDouble();
		case 'Z': return in.readBoolean();
		case 'C': return in.readChar();
		case 'T': return new String(in.readNBytes(in.readInt()), java.nio.charset.StandardCharsets.UTF_8);
		case 'R': return in.readNBytes(in.readInt());
		case 'P': return Images.decode(in.readNBytes(in.readInt()));
		case 'O': return object(in);
		case 'V':
			String name = in.readUTF(), cls = in.readUTF();
			return new Values.Val(cls.isEmpty() ? Type.named(name) : Type.named(name, cls), Obj.keep(value(in)));
		default: throw new Failure(Failure.FORMAT, "the saved data is damaged (tag " + tag + ")");
		}
	}

	/**
	 * XCreateFromMemory / XCreateFromStream: reads an object of type t from the first buffer or
	 * stream argument, or from a memory argument and its size; a size out-parameter gets the
	 * bytes used.
	 */
	static Obj read(Call c, Type t) throws IOException {
		for (int k = 0; k < c.count() - 1; k++) {
			if (c.kinds[k] == Call.Kind.OBJECT && c.o(k) != null) {
				Obj src = c.o(k);
				if (src.data instanceof Io.Bytes b) {
					return fromBytes(c, b.get(), t);
				}
				Io.Stream s = Io.stream(src);
				return load(new InputStream() {
					@Override
					public int read() throws IOException {
						byte[] one = new byte[1];
						return s.read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return s.read(b, off, len);
					}
				}, t);
			}
			if ((c.kinds[k] == Call.Kind.BUFFER || c.kinds[k] == Call.Kind.POINTER) && k + 1 < c.count() && c.kinds[k + 1] == Call.Kind.SIZE) {
				Pointer p = c.p(k);
				return fromBytes(c, p == null ? new byte[0] : p.getByteArray(0, (int) c.l(k + 1)), t);
			}
		}
		throw new Failure(Failure.NOT_SUPPORTED, c.name + ": no buffer or stream to read from");
	}

	private static Obj fromBytes(Call c, byte[] b, Type t) throws IOException {
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(b);
		Obj o;
		try {
			o = load(in, t);
		} catch (java.io.EOFException e) {
			throw new Failure(Failure.FORMAT, "the saved data is cut short");
		}
		for (int k = 0; k < c.count(); k++) {
			if (c.kinds[k] == Call.Kind.OUT_SIZE) {
				c.out(k, (long) (b.length - in.available()));
			}
		}
		return o;
	}
}
