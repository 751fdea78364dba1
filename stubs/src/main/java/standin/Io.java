/*
 * Registers the buffer and stream functions with the Dispatcher, and install must run before any
 * of them can be called. A buffer is an Obj whose data is a Bytes holding native memory, so its
 * pointer can be handed back. A stream is an Obj whose data is a Stream subclass, found again
 * through stream(). A custom stream forwards each operation to the caller's native callbacks
 * through Core.invoke, which returns out-values in small memory blocks. Synchronized and buffered
 * streams both use Wrapped, which holds a reference to the inner object and locks on the inner
 * stream. Stream handlers check the stream's capabilities first and turn an IOException into an
 * I/O Failure.
 */
package standin;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

/**
 * Native stand-in: buffers (NBuffer: real memory and a size) and streams: over the SDK's
 * callbacks (NCustomStream, which the SDK makes for Java streams, channels and files), buffered,
 * synchronized and null.
 */
final class Io {

	private Io() {
	}

	/** An NBuffer's content: real memory, so that a pointer to it can be handed out. */
	static final class Bytes {

		final Memory memory;
		final long size;

		Bytes(byte[] b) {
			size = b.length;
			memory = new Memory(Math.max(1, size));
			memory.write(0, b, 0, b.length);
		}

		byte[] get() {
			return memory.getByteArray(0, (int) size);
		}
	}

	static Obj buffer(byte[] b) {
		return new Obj(Type.named("NBuffer", "com.pelnenor.io.NBuffer"), new Bytes(b));
	}

	static Bytes bytes(Obj o) {
		if (o == null || !(o.data instanceof Bytes b)) {
			throw new Failure(Failure.ARGUMENT, o + " is no buffer");
		}
		return b;
	}

	/** A stream's behaviour; reading answers -1 at the end. */
	abstract static class Stream {

		boolean canRead() {
			return true;
		}

		boolean canWrite() {
			return true;
		}

		boolean canSeek() {
			return true;
		}

		abstract int read(byte[] b, int off, int len) throws IOException;

		abstract void write(byte[] b, int off, int len) throws IOException;

		abstract long length() throws IOException;

		abstract void length(long n) throws IOException;

		abstract long position() throws IOException;

		abstract void position(long p) throws IOException;

		void flush() throws IOException {
		}

		/** Moves from the beginning (origin 0), the position (1) or the end (2). */
		void seek(long offset, int origin) throws IOException {
			long base = origin == 0 ? 0 : origin == 1 ? position() : length();
			if (base + offset < 0) {
				throw new Failure(Failure.ARGUMENT, "seek before the beginning");
			}
			position(base + offset);
		}

		/** The next byte (0 to 255), or -1 at the end. */
		int readByte() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
		}

		void writeByte(byte b) throws IOException {
			write(new byte[] {b}, 0, 1);
		}
	}

	/** A stream whose every operation calls one of the SDK's callbacks (NCustomStream). */
	static final class CustomStream extends Stream implements AutoCloseable {

		final boolean read, write, seek;
		/** The callback handles, kept (with a reference each) while the stream lives. */
		final Obj[] callbacks = new Obj[10];
		final Obj.Callback flush, getLength, setLength, getPosition, setPosition, seekProc, readByteProc, readProc, writeByteProc, writeProc;

		CustomStream(Call c) {
			read = c.b(0);
			write = c.b(1);
			seek = c.b(2);
			Obj.Callback[] h = new Obj.Callback[10];
			for (int i = 0; i < 10; i++) {
				callbacks[i] = c.o(3 + i) == null ? null : c.o(3 + i).ref();
				h[i] = Core.callback(callbacks[i]);
			}
			flush = h[0];
			getLength = h[1];
			setLength = h[2];
			getPosition = h[3];
			setPosition = h[4];
			seekProc = h[5];
			readByteProc = h[6];
			readProc = h[7];
			writeByteProc = h[8];
			writeProc = h[9];
		}

		@Override
		public void close() {
			for (Obj o : callbacks) {
				Obj.release(o);
			}
		}

		@Override
		boolean canRead() {
			return read;
		}

		@Override
		boolean canWrite() {
			return write;
		}

		@Override
		boolean canSeek() {
			return seek;
		}

		@Override
		int read(byte[] b, int off, int len) {
			if (len == 0) {
				return 0;
			}
			Memory m = new Memory(len);
			Memory got = new Memory(8);
			got.setLong(0, 0);
			Core.invoke(readProc, m, (long) len, got);
			int n = (int) got.getLong(0);
			m.read(0, b, off, n);
			return n == 0 ? -1 : n;
		}

		@Override
		void write(byte[] b, int off, int len) {
			if (len > 0) {
				Memory m = new Memory(len);
				m.write(0, b, off, len);
				Core.invoke(writeProc, m, (long) len);
			}
		}

		private long get(Obj.Callback h) {
			Memory v = new Memory(8);
			v.setLong(0, 0);
			Core.invoke(h, v);
			return v.getLong(0);
		}

		@Override
		long length() {
			return get(getLength);
		}

		@Override
		void length(long n) {
			Core.invoke(setLength, n);
		}

		@Override
		long position() {
			return get(getPosition);
		}

		@Override
		void position(long p) {
			Core.invoke(setPosition, p);
		}

		@Override
		void flush() {
			Core.invoke(flush);
		}

		@Override
		void seek(long offset, int origin) {
			Core.invoke(seekProc, offset, origin);
		}

		@Override
		int readByte() {
			Memory v = new Memory(4);
			v.setInt(0, -1);
			Core.invoke(readByteProc, v);
			return v.getInt(0);
		}

		@Override
		void writeByte(byte b) {
			Core.invoke(writeByteProc, b);
		}
	}

	/** A stream over another, which it keeps a reference to. */
	static class Wrapped extends Stream implements AutoCloseable {

		final Obj inner;
		final Stream s;

		Wrapped(Obj inner) {
			this.inner = inner.ref();
			s = stream(inner);
		}

		@Override
		boolean canRead() {
			return s.canRead();
		}

		@Override
		boolean canWrite() {
			return s.canWrite();
		}

		@Override
		boolean canSeek() {
			return s.canSeek();
		}

		@Override
		int read(byte[] b, int off, int len) throws IOException {
			synchronized (s) {
				return s.read(b, off, len);
			}
		}

		@Override
		void write(byte[] b, int off, int len) throws IOException {
			synchronized (s) {
				s.write(b, off, len);
			}
		}

		@Override
		long length() throws IOException {
			synchronized (s) {
				return s.length();
			}
		}

		@Override
		void length(long n) throws IOException {
			synchronized (s) {
				s.length(n);
			}
		}

		@Override
		long position() throws IOException {
			synchronized (s) {
				return s.position();
			}
		}

		@Override
		void position(long p) throws IOException {
			synchronized (s) {
				s.position(p);
			}
		}

		@Override
		void flush() throws IOException {
			synchronized (s) {
				s.flush();
			}
		}

		@Override
		void seek(long offset, int origin) throws IOException {
			synchronized (s) {
				s.seek(offset, origin);
			}
		}

		@Override
		int readByte() throws IOException {
			synchronized (s) {
				return s.readByte();
			}
		}

		@Override
		void writeByte(byte b) throws IOException {
			synchronized (s) {
				s.writeByte(b);
			}
		}

		@Override
		public void close() {
			inner.unref();
		}
	}

	/** The null stream: reads nothing, takes and drops what is written. */
	static final class NullStream extends Stream {

		@Override
		int read(byte[] b, int off, int len) {
			return len == 0 ? 0 : -1;
		}

		@Override
		void write(byte[] b, int off, int len) {
		}

		@Override
		long length() {
			return 0;
		}

		@Override
		void length(long n) {
		}

		@Override
		long position() {
			return 0;
		}

		@Override
		void position(long p) {
		}
	}

	static Stream stream(Obj o) {
		if (o == null || !(o.data instanceof Stream s)) {
			throw new Failure(Failure.ARGUMENT, o + " is no stream");
		}
		return s;
	}

	private static Obj newStream(String name, Stream s) {
		return new Obj(Type.named(name, "com.pelnenor.io." + name), s);
	}

	private interface IoWork {

		long run(Call c, Stream s) throws IOException;
	}

	/** Registers a stream function whose first argument is the stream; I/O errors become the SDK's I/O error. */
	private static void onStream(String name, IoWork w) {
		Dispatcher.on(name, c -> {
			Stream s = stream(c.need(0));
			try {
				return w.run(c, s);
			} catch (IOException e) {
				throw new Failure(Failure.IO, name + ": " + e.getMessage());
			}
		});
	}

	private static void need(boolean can, String what) {
		if (!can) {
			throw new Failure(Failure.NOT_SUPPORTED, "the stream does not support " + what);
		}
	}

	static void copy(Stream from, Stream to, int bufferSize) throws IOException {
		need(from.canRead(), "reading");
		need(to.canWrite(), "writing");
		byte[] b = new byte[Math.max(1, bufferSize)];
		for (int n; (n = from.read(b, 0, b.length)) > 0;) {
			to.write(b, 0, n);
		}
	}

	static void install() {
		Dispatcher.on("NBufferCreateFromArray", c -> {
			c.out(2, buffer(c.l(1) == 0 ? new byte[0] : c.p(0).getByteArray(0, (int) c.l(1))));
			return 0;
		});
		Dispatcher.on("NBufferGetSize", c -> {
			c.out(1, bytes(c.need(0)).size);
			return 0;
		});
		Dispatcher.on("NBufferGetPtr", c -> {
			c.p(1).setPointer(0, bytes(c.need(0)).memory);
			return 0;
		});
		Dispatcher.on("NStreamGetNull", c -> {
			c.out(0, newStream("NStream", new NullStream()));
			return 0;
		});
		Dispatcher.on("NStreamSynchronized", c -> {
			c.out(1, newStream("NStream", new Wrapped(c.need(0))));
			return 0;
		});
		Dispatcher.Handler buffered = c -> {
			c.out(c.last(), newStream("NBufferedStream", new Wrapped(c.need(0))));
			return 0;
		};
		Dispatcher.on("NBufferedStreamCreate", buffered);
		Dispatcher.on("NBufferedStreamCreateWithBufferSize", buffered);
		Dispatcher.on("NCustomStreamCreateN", c -> {
			c.out(13, newStream("NCustomStream", new CustomStream(c)));
			return 0;
		});
		onStream("NStreamCanRead", (c, s) -> {
			c.out(1, s.canRead());
			return 0;
		});
		onStream("NStreamCanWrite", (c, s) -> {
			c.out(1, s.canWrite());
			return 0;
		});
		onStream("NStreamCanSeek", (c, s) -> {
			c.out(1, s.canSeek());
			return 0;
		});
		onStream("NStreamGetLength", (c, s) -> {
			need(s.canSeek(), "its length");
			c.out(1, s.length());
			return 0;
		});
		onStream("NStreamSetLength", (c, s) -> {
			need(s.canSeek() && s.canWrite(), "setting its length");
			s.length(c.l(1));
			return 0;
		});
		onStream("NStreamGetPosition", (c, s) -> {
			need(s.canSeek(), "its position");
			c.out(1, s.position());
			return 0;
		});
		onStream("NStreamSetPosition", (c, s) -> {
			need(s.canSeek(), "setting its position");
			s.position(c.l(1));
			return 0;
		});
		onStream("NStreamSeek", (c, s) -> {
			need(s.canSeek(), "seeking");
			s.seek(c.l(1), c.i(2));
			return 0;
		});
		onStream("NStreamFlush", (c, s) -> {
			s.flush();
			return 0;
		});
		onStream("NStreamReadByte", (c, s) -> {
			need(s.canRead(), "reading");
			c.out(1, s.readByte());
			return 0;
		});
		onStream("NStreamWriteByte", (c, s) -> {
			need(s.canWrite(), "writing");
			s.writeByte((byte) c.i(1));
			return 0;
		});
		onStream("NStreamRead", (c, s) -> {
			need(s.canRead(), "reading");
			byte[] b = new byte[(int) c.l(2)];
			int n = Math.max(0, s.read(b, 0, b.length));
			if (n > 0) {
				c.p(1).write(0, b, 0, n);
			}
			c.out(3, n);
			return 0;
		});
		onStream("NStreamReadN", (c, s) -> {
			need(s.canRead(), "reading");
			Bytes buf = bytes(c.need(1));
			byte[] b = new byte[(int) buf.size];
			int n = Math.max(0, s.read(b, 0, b.length));
			buf.memory.write(0, b, 0, n);
			c.out(2, n);
			return 0;
		});
		onStream("NStreamWrite", (c, s) -> {
			need(s.canWrite(), "writing");
			Pointer p = c.p(1);
			int n = (int) c.l(2);
			s.write(n == 0 ? new byte[0] : p.getByteArray(0, n), 0, n);
			return 0;
		});
		onStream("NStreamWriteN", (c, s) -> {
			need(s.canWrite(), "writing");
			byte[] b = bytes(c.need(1)).get();
			s.write(b, 0, b.length);
			return 0;
		});
		onStream("NStreamCopyTo", (c, s) -> {
			copy(s, stream(c.need(1)), 81920);
			return 0;
		});
		onStream("NStreamCopyToWithBufferSize", (c, s) -> {
			copy(s, stream(c.need(1)), (int) c.l(2));
			return 0;
		});
	}
}
