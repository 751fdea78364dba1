/*
 * NStream wraps a native stream handle and exposes it as a java.nio ByteChannel. Static factories
 * adapt Java streams, RandomAccessFile and channels into NCustomStream objects, or take an extra
 * reference on the handle of an existing NStream. The deprecated copy methods wrap the Java side
 * in a temporary stream, run the native copy, and dispose the wrapper afterwards. Each instance
 * method passes getHandle() to a registered native function and sends the returned status code
 * through NResult. Open state follows disposal: close disposes the object, and read and write move
 * ByteBuffer positions themselves using the reported or requested byte count.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Base class for byte streams. The class implements I/O operations on byte streams.
 */
public class NStream extends NObject implements ByteChannel {

	static {
		// Binds the private static native methods below to the library named by
		// NCore.NATIVE_LIBRARY. Running it in the static initializer means binding is done before
		// any of those methods can be called.
		Native.register(NStream.class, NCore.NATIVE_LIBRARY);

		// Registers NStream with NTypeMap together with its native type lookup and a factory. The
		// factory wraps a handle in a plain NStream with claimHandle false, and the classes listed
		// after it are registered alongside.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NStreamTypeOf(rhValue);
			}
		}, NStream.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NStream(handle, false);
			}
		}, NFileStream.class, NMemoryStream.class, NBufferedStream.class, NCustomStream.class, NIOTypes.class);
	}

	/**
	 * Each native entry point returns a status code that callers check through NResult; output
	 * values come back through the by-reference arguments.
	 */
	private static native int NStreamTypeOf(HNObjectByReference rhValue);

	private static native int NStreamSynchronized(HNObject hStream, HNObjectByReference rhValue);

	private static native int NStreamGetNull(HNObjectByReference rhValue);

	private static native int NStreamCopyTo(HNObject hSource, HNObject hDestination);

	private static native int NStreamCopyToWithBufferSize(HNObject hSource, HNObject hDestination, NativeSize bufferSize);

	private static native int NStreamFlush(HNObject hStream);

	private static native int NStreamSetLength(HNObject hStream, long length);

	private static native int NStreamSeek(HNObject hStream, long offset, int origin);

	private static native int NStreamReadByte(HNObject hStream, IntByReference rValue);

	private static native int NStreamRead(HNObject hStream, Buffer buffer, NativeSize size, NativeSizeByReference rSize);

	private static native int NStreamReadN(HNObject hStream, HNObject hBuffer, NativeSizeByReference rSize);

	private static native int NStreamWriteByte(HNObject hStream, byte value);

	private static native int NStreamWrite(HNObject hStream, Buffer buffer, NativeSize size);

	private static native int NStreamWriteN(HNObject hStream, HNObject hBuffer);

	private static native int NStreamCanRead(HNObject hStream, BooleanByReference rValue);

	private static native int NStreamCanWrite(HNObject hStream, BooleanByReference rValue);

	private static native int NStreamCanSeek(HNObject hStream, BooleanByReference rValue);

	private static native int NStreamGetLength(HNObject hStream, LongByReference rValue);

	private static native int NStreamGetPosition(HNObject hStream, LongByReference rValue);

	private static native int NStreamSetPosition(HNObject hStream, long position);


	/**
	 * Takes an extra reference on the handle before wrapping it, so the returned object holds its
	 * own reference apart from the original stream. After a successful wrap, handle is set to null
	 * so the finally block skips unref; if fromHandle throws, the finally block releases the extra
	 * reference again.
	 */
	private static NStream fromStream(NStream stream) {
		HNObject handle = stream.getHandle();
		ref(handle);
		try {
			stream = fromHandle(handle, NStream.class);
			handle = null;
			return stream;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Every adapter for a non-NStream source ends here. A null argument means that direction, or
	 * file access, is not offered by the new stream.
	 */
	private static NStream fromChannels(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		return new NCustomStream(rbch, wbch, fch);
	}

	/**
	 * Returns the NType for this class. This uses the same ownership pattern as fromStream: the
	 * handle is released in finally unless fromHandle took it over.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * A FileInputStream is routed to the file-channel overload, which opens it for READ. Any other
	 * stream goes through Channels.newChannel, which yields a readable channel that ends up as
	 * fromChannels(ch, null, null).
	 */
	public static NStream fromInputStream(InputStream in) {
		if (in == null) {
			throw new NullPointerException("in");
		}
		if (in instanceof FileInputStream) {
			// The cast selects the FileInputStream overload at compile time; without it this call
			// would recurse into the same method.
			return NStream.fromInputStream((FileInputStream)in);
		} else {
			return fromChannel(Channels.newChannel(in));
		}
	}

	public static NStream fromOutputStream(OutputStream out) {
		if (out == null) {
			throw new NullPointerException("out");
		}
		if (out instanceof FileOutputStream) {
			// As with input, the cast picks the FileOutputStream overload, which uses the file
			// channel with WRITE access.
			return NStream.fromOutputStream((FileOutputStream)out);
		} else {
			return fromChannel(Channels.newChannel(out));
		}
	}

	public static NStream fromInputStream(FileInputStream in) {
		if (in == null) {
			throw new NullPointerException("in");
		}
		return fromChannel(in.getChannel(), NFileAccess.READ);
	}

	public static NStream fromOutputStream(FileOutputStream out) {
		if (out == null) {
			throw new NullPointerException("out");
		}
		return fromChannel(out.getChannel(), NFileAccess.WRITE);
	}

	public static NStream fromRandomAccessFile(RandomAccessFile raf) {
		return fromRandomAccessFile(raf, NFileAccess.READ_WRITE);
	}

	/**
	 * The access mode decides which directions of the file channel the new stream may use; the
	 * default overload above passes READ_WRITE.
	 */
	public static NStream fromRandomAccessFile(RandomAccessFile raf, NFileAccess fa) {
		if (raf == null) {
			throw new NullPointerException("raf");
		}
		return fromChannel(raf.getChannel(), fa);
	}

	/**
	 * The NStream test runs first, so an existing native stream gets shared through an extra
	 * reference instead of being wrapped again. A FileChannel passed here is opened for READ only.
	 */
	public static NStream fromChannel(ReadableByteChannel ch) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (ch instanceof NStream) {
			return fromStream((NStream)ch);
		} else if (ch instanceof FileChannel) {
			return fromChannel((FileChannel)ch, NFileAccess.READ);
		} else {
			return fromChannels(ch, null, null);
		}
	}

	public static NStream fromChannel(WritableByteChannel ch) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (ch instanceof NStream) {
			return fromStream((NStream)ch);
		} else if (ch instanceof FileChannel) {
			return fromChannel((FileChannel)ch, NFileAccess.WRITE);
		} else {
			return fromChannels(null, ch, null);
		}
	}

	/**
	 * A general ByteChannel is passed as both the readable and the writable side. A FileChannel
	 * gets READ_WRITE and is also passed as the file channel.
	 */
	public static NStream fromChannel(ByteChannel ch) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (ch instanceof NStream) {
			return fromStream((NStream)ch);
		} else if (ch instanceof FileChannel) {
			return fromChannel((FileChannel)ch, NFileAccess.READ_WRITE);
		} else {
			return fromChannels(ch, ch, null);
		}
	}

	public static NStream fromChannel(FileChannel ch) {
		return fromChannel(ch, NFileAccess.READ_WRITE);
	}

	/**
	 * Maps the access mode onto the three channel slots. For example, READ gives (ch, null, ch),
	 * WRITE gives (null, ch, ch) and READ_WRITE gives (ch, ch, ch); any other value fills only the
	 * third slot.
	 */
	public static NStream fromChannel(FileChannel ch, NFileAccess fa) {
		if (ch == null) {
			throw new NullPointerException("ch");
		}
		if (fa == null) {
			throw new NullPointerException("fa");
		}
		return fromChannels((fa == NFileAccess.READ || fa == NFileAccess.READ_WRITE) ? ch : null, (fa == NFileAccess.WRITE || fa == NFileAccess.READ_WRITE) ? ch : null, ch);
	}

	/**
	 * The native call returns a new handle for a synchronized view of stream, and that handle is
	 * wrapped with the usual release-on-failure pattern.
	 */
	public static NStream getSynchronized(NStream stream) {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamSynchronized(stream.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			stream = fromHandle(hValue, NStream.class);
			hValue = null;
			return stream;
		} finally {
			unref(hValue);
		}
	}

	public static NStream getNull() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamGetNull(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NStream value = fromHandle(hValue, true, true, NStream.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	protected NStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The checked variants throw the exceptions that ByteChannel callers expect:
	 * ClosedChannelException when disposed, and NonReadable or NonWritableChannelException when a
	 * direction is missing.
	 */
	protected final void checkIsOpen() throws ClosedChannelException {
		if (!isOpen()) {
			throw new ClosedChannelException();
		}
	}

	protected final void checkCanRead() throws ClosedChannelException {
		checkIsOpen();
		if (!canRead()) {
			throw new NonReadableChannelException();
		}
	}

	protected final void checkCanWrite() throws ClosedChannelException {
		checkIsOpen();
		if (!canWrite()) {
			throw new NonWritableChannelException();
		}
	}

	/**
	 * The unchecked variants rely on check() and UnsupportedOperationException because their
	 * callers, asInputStream and asOutputStream, do not declare IOException.
	 */
	protected final void checkCanReadUnchecked() {
		check();
		if (!canRead()) {
			throw new UnsupportedOperationException("The stream does not support read");
		}
	}

	protected final void checkCanWriteUnchecked() {
		check();
		if (!canWrite()) {
			throw new UnsupportedOperationException("The stream does not support write");
		}
	}

	/**
	 * Channels.newInputStream reads through this channel's read method, and closing the returned
	 * stream closes this channel too.
	 */
	public final InputStream asInputStream() {
		checkCanReadUnchecked();
		return Channels.newInputStream(this);
	}

	public final OutputStream asOutputStream() {
		checkCanWriteUnchecked();
		return Channels.newOutputStream(this);
	}

	/**
	 * The temporary wrapper for out is disposed in finally even when the copy fails. The status
	 * code passes through checkUnchecked, then checkIO, then checkAll.
	 */
	@Deprecated
	public final void copyTo(OutputStream out) throws IOException {
		NStream stream = fromOutputStream(out);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(getHandle(), stream.getHandle()))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyTo(RandomAccessFile raf) throws IOException {
		NStream stream = fromRandomAccessFile(raf);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(getHandle(), stream.getHandle()))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyTo(WritableByteChannel ch) throws IOException {
		NStream stream = fromChannel(ch);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(getHandle(), stream.getHandle()))));
		} finally {
			stream.dispose();
		}
	}

	/**
	 * Copies this stream into the given one. The caller keeps ownership of stream, so it is not
	 * disposed here.
	 */
	public final void copyTo(NStream stream) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(getHandle(), stream.getHandle()))));
	}

	@Deprecated
	public final void copyFrom(InputStream in) throws IOException {
		NStream stream = fromInputStream(in);
		try {
			// The argument order is reversed relative to copyTo: the wrapped Java source comes
			// first and this stream is the destination.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(stream.getHandle(), getHandle()))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyFrom(RandomAccessFile raf) throws IOException {
		NStream stream = fromRandomAccessFile(raf);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(stream.getHandle(), getHandle()))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyFrom(ReadableByteChannel ch) throws IOException {
		NStream stream = fromChannel(ch);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyTo(stream.getHandle(), getHandle()))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyTo(OutputStream out, int bufferSize) throws IOException {
		// The size is checked before any wrapper is created, so bad input allocates nothing. Zero
		// is accepted and passed on to the native copy unchanged.
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = fromOutputStream(out);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyToWithBufferSize(getHandle(), stream.getHandle(), new NativeSize(bufferSize)))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyTo(WritableByteChannel ch, int bufferSize) throws IOException {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = fromChannel(ch);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyToWithBufferSize(getHandle(), stream.getHandle(), new NativeSize(bufferSize)))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyFrom(InputStream in, int bufferSize) throws IOException {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = fromInputStream(in);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyToWithBufferSize(stream.getHandle(), getHandle(), new NativeSize(bufferSize)))));
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	public final void copyFrom(ReadableByteChannel ch, int bufferSize) throws IOException {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = fromChannel(ch);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyToWithBufferSize(stream.getHandle(), getHandle(), new NativeSize(bufferSize)))));
		} finally {
			stream.dispose();
		}
	}

	/**
	 * Here stream is the source and this object is the destination. bufferSize must not be
	 * negative, as in the deprecated overloads.
	 */
	public final void copyFrom(NStream stream, int bufferSize) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamCopyToWithBufferSize(stream.getHandle(), getHandle(), new NativeSize(bufferSize)))));
	}

	public final boolean canRead() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanRead(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean canWrite() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanWrite(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean canSeek() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanSeek(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * metaData is not passed on; the method only flushes the native stream after confirming it is
	 * open.
	 */
	public final void force(boolean metaData) throws IOException {
		checkIsOpen();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamFlush(getHandle()))));
	}

	public final long size() throws IOException {
		checkIsOpen();
		LongByReference rValue = new LongByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamGetLength(getHandle(), rValue))));
		return rValue.getValue();
	}

	/**
	 * The length is set only when the current size is at least the requested size. For a 100-byte
	 * stream, truncate(40) sets the length to 40, while truncate(200) leaves it unchanged. size()
	 * also performs the open check.
	 */
	public final NStream truncate(long size) throws IOException {
		if (size() >= size) {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamSetLength(getHandle(), size))));
		}
		return this;
	}

	public final long position() throws IOException {
		checkIsOpen();
		LongByReference rValue = new LongByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamGetPosition(getHandle(), rValue))));
		return rValue.getValue();
	}

	/**
	 * Returns this so calls can be chained, matching the other position-setting channel methods.
	 */
	public final NStream position(long newPosition) throws IOException {
		checkIsOpen();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamSetPosition(getHandle(), newPosition))));
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isOpen() {
		// A stream counts as open exactly until it is disposed, and close() disposes it, so later
		// channel calls throw ClosedChannelException.
		return !isDisposed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void close() throws IOException {
		dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int read(ByteBuffer dst) throws IOException {
		if (dst == null) {
			throw new NullPointerException("dst");
		}
		checkCanRead();
		NativeSizeByReference rSize = new NativeSizeByReference();
		int value;
		try {
			// Asks for up to dst.remaining() bytes; the number actually read comes back through
			// rSize.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamRead(getHandle(), dst, new NativeSize(dst.remaining()), rSize))));
			value = rSize.getValue().intValue();
			// A count that does not fit in an int shows up as a negative value after intValue()
			// and is rejected.
			if (value < 0) {
				throw new ArithmeticException();
			}
		} catch (Throwable th) {
			// On failure, the position is still advanced by the count the native side reported
			// before the exception is rethrown.
			dst.position(dst.position() + rSize.getValue().intValue());
			throw th;
		}
		// A zero count is reported as -1, the ReadableByteChannel end-of-stream value. If
		// remaining is 10 and 4 bytes are read, the method returns 4 and moves the position by 4.
		// If 0 bytes are read, it returns -1 and the position stays where it was.
		final int result = value == 0 ? -1 : value;
		// The native read fills the buffer without moving its position, so the position is
		// advanced here by the byte count.
		dst.position(dst.position() + rSize.getValue().intValue());
		return result;
	}

	/**
	 * The native side reads into the NBuffer handle and reports the count. No Java position is
	 * moved, and a zero count again becomes -1.
	 */
	public final int read(NBuffer dst) throws IOException {
		if (dst == null) {
			throw new NullPointerException("dst");
		}
		checkCanRead();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamReadN(getHandle(), dst.getHandle(), rSize))));
		int value = rSize.getValue().intValue();
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value == 0 ? -1 : value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int write(ByteBuffer src) throws IOException {
		if (src == null) {
			throw new NullPointerException("src");
		}
		checkCanWrite();
		// The whole remaining range is handed to the native write, and that full size is returned
		// as the written count.
		int size = src.remaining();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamWrite(getHandle(), src, new NativeSize(size)))));
		// The native call does not move the buffer, so consume the written bytes here
		src.position(src.position() + size);
		return size;
	}

	public final int write(NBuffer src) throws IOException {
		if (src == null) {
			throw new NullPointerException("src");
		}
		checkCanWrite();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NStreamWriteN(getHandle(), src.getHandle()))));
		// The written count is taken as the buffer's full size, cast to int. A negative result
		// after the cast raises ArithmeticException.
		int value = (int)src.size();
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}
}
