package standin;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.List;

/**
 * Native stand-in: arrays handed to the SDK in real memory, element by element: object handles
 * (each with a reference the caller owns), string handles, numbers, structure bytes.
 */
final class NativeArrays {

	private NativeArrays() {
	}

	static int size(Object v) {
		if (v == null || v instanceof Obj || v instanceof String || v instanceof Long || v instanceof Double) {
			return Native.POINTER_SIZE == 8 || v instanceof Long || v instanceof Double ? 8 : 4;
		} else if (v instanceof Short) {
			return 2;
		} else if (v instanceof Byte) {
			return 1;
		} else if (v instanceof byte[] b) {
			return b.length;
		}
		return 4;
	}

	/** Writes the values into p, or into new memory (malloc, freed by the SDK's free calls) when p is null. */
	static Pointer write(List<Object> values, Pointer p) {
		int each = values.isEmpty() ? 1 : size(values.stream().filter(v -> v != null).findFirst().orElse(null));
		if (p == null) {
			p = new Pointer(Native.malloc((long) each * Math.max(1, values.size())));
		}
		long off = 0;
		for (Object v : values) {
			if (v == null) {
				p.setPointer(off, null);
			} else if (v instanceof Obj o) {
				p.setPointer(off, o.ref().pointer());
			} else if (v instanceof String s) {
				p.setPointer(off, Obj.string(s).ref().pointer());
			} else if (v instanceof Long l) {
				p.setLong(off, l);
			} else if (v instanceof Double d) {
				p.setDouble(off, d);
			} else if (v instanceof Float f) {
				p.setFloat(off, f);
			} else if (v instanceof Short s) {
				p.setShort(off, s);
			} else if (v instanceof Byte b) {
				p.setByte(off, b);
			} else if (v instanceof Boolean b) {
				p.setInt(off, b ? 1 : 0);
			} else if (v instanceof byte[] b) {
				p.write(off, b, 0, b.length);
			} else {
				p.setInt(off, ((Number) v).intValue());
			}
			off += each;
		}
		return p;
	}
}
