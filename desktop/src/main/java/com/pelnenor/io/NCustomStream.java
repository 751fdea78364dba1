/*
 * Bridges a native stream to Java NIO channels: the native side calls back into this code for
 * every read, write, seek, position, length and flush. Construction bundles the readable, writable
 * and file channels into a Data object, wraps each static callback with that object as its
 * parameter, and passes the ten callback handles, plus flags for which channels exist, to
 * NCustomStreamCreateN. When a callback runs, it recovers the Data from its pointer parameter,
 * performs the operation on the matching channel, and turns any Java exception into a native error
 * code. Reads use the readable channel, writes the writable channel, and flush, length, position
 * and seek the file channel.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Represents a native stream whose operations are forwarded through callbacks
 * to Java channels.
 *
 * Reading uses the readable channel, writing the writable channel, and
 * length, position, seek and flush operations the file channel.
 */
final class NCustomStream extends NStream {

	static {
		// Native methods must be bound before the type map entry is used, since typeOf calls
		// NCustomStreamTypeOf directly.
		Native.register(NCustomStream.class, NCore.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NCustomStreamTypeOf(rhValue);
			}
		}, NCustomStream.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// Handles arriving through the type map are wrapped without claiming them, unlike
				// the package constructor, which claims the handle it creates.
				return new NCustomStream(handle, false);
			}
		});
	}

	// ==============================
	// type structures
	// ==============================

	private static final class Data {

		/**
		 * Any of the three channels may be null; a callback that needs a missing channel fails
		 * with a NullPointerException, which is returned as an error code, except flush, which
		 * skips a null file channel.
		 */
		public ReadableByteChannel rbch;
		public WritableByteChannel wbch;
		public FileChannel fch;
		private ByteBuffer byteBuf;

		public Data(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
			super();
			this.rbch = rbch;
			this.wbch = wbch;
			this.fch = fch;
			// The one-byte buffer is shared by readByte and writeByte, so single-byte transfers
			// don't allocate a buffer on each call.
			this.byteBuf = ByteBuffer.allocate(1);
		}
	}

	// ==============================
	// type callbacks
	// ==============================

	interface NCustomStreamWriteProc extends NCallback {
		int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam);
	}

	interface NCustomStreamWriteByteProc extends NCallback {
		int invoke(byte value, Pointer pParam);
	}

	interface NCustomStreamReadProc extends NCallback {
		/**
		 * pSizeRead receives the number of bytes actually read, written at the platform's size_t
		 * width.
		 */
		int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam);
	}

	interface NCustomStreamReadByteProc extends NCallback {
		/**
		 * The callee writes a 32-bit int at pValue, -1 at end of stream or 0 to 255 otherwise.
		 */
		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamSeekProc extends NCallback {
		int invoke(long offset, int origin, Pointer pParam);
	}

	interface NCustomStreamSetPositionProc extends NCallback {
		int invoke(long value, Pointer pParam);
	}

	interface NCustomStreamGetPositionProc extends NCallback {
		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamSetLengthProc extends NCallback {
		int invoke(long value, Pointer pParam);
	}

	interface NCustomStreamGetLengthProc extends NCallback {
		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamFlushProc extends NCallback {
		int invoke(Pointer pParam);
	}

	// ==============================
	// typecallback instances
	// ==============================

	private static final NCustomStreamFlushProc flushProc = new NCustomStreamFlushProc() {

		public int invoke(Pointer pParam) {
			try {
				// Every callback catches Throwable and returns NResult.setLastError's code, so no
				// Java exception escapes into native code; 0 means success.
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// Passing false forces only file content, not metadata; with no file channel this
				// is a no-op that still reports success.
				force(data.fch, false);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamGetLengthProc getLengthProc = new NCustomStreamGetLengthProc() {

		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// Length and position are written as a 64-bit value at offset 0 of the native
				// pointer.
				pValue.setLong(0, data.fch.size());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamSetLengthProc setLengthProc = new NCustomStreamSetLengthProc() {

		public int invoke(long value, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// Only shrinking or keeping the size is accepted: size 100 with value 40 truncates
				// to 40, while value 150 throws and becomes an error code.
				size(data.fch, value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamGetPositionProc getPositionProc = new NCustomStreamGetPositionProc() {

		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				pValue.setLong(0, data.fch.position());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamSetPositionProc setPositionProc = new NCustomStreamSetPositionProc() {

		public int invoke(long value, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				data.fch.position(value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamSeekProc seekProc = new NCustomStreamSeekProc() {

		public int invoke(long offset, int origin, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// The native integer origin is mapped to NSeekOrigin here; an unmapped value
				// reaching seek as null raises NullPointerException.
				seek(data.fch, offset, NSeekOrigin.get(origin));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamReadByteProc readByteProc = new NCustomStreamReadByteProc() {

		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				pValue.setInt(0, readByte(data.rbch, data.byteBuf));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamReadProc readProc = new NCustomStreamReadProc() {

		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam) {
			try {
				int v;
				// A zero-length request skips the channel and reports 0 bytes read.
				if (bufferSize.longValue() != 0) {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// The ByteBuffer views the native memory directly, so the channel fills the
					// caller's buffer without an intermediate copy.
					ByteBuffer buffer = pBuffer.getByteBuffer(0, bufferSize.longValue()).order(ByteOrder.nativeOrder());
					// A single read call may return fewer bytes than requested; that count is what
					// gets reported.
					v = data.rbch.read(buffer);
					if (v < 0) {
						// End of stream (-1) is reported to native code as 0 bytes read.
						v = 0;
					}
				} else {
					v = 0;
				}
				// size_t is written with the platform's native width
				if (NativeSize.SIZE == 8) {
					pSizeRead.setLong(0, v);
				} else {
					pSizeRead.setInt(0, v);
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamWriteByteProc writeByteProc = new NCustomStreamWriteByteProc() {

		public int invoke(byte value, Pointer pParam) {
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				writeByte(data.wbch, data.byteBuf, value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStreamWriteProc writeProc = new NCustomStreamWriteProc() {

		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam) {
			try {
				if (bufferSize.longValue() != 0) {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					ByteBuffer buffer = pBuffer.getByteBuffer(0, bufferSize.longValue()).order(ByteOrder.nativeOrder());
					// Only one write call is made, so a partial write, for example 6 of 10 bytes,
					// is reported as an IOException error code rather than retried.
					int v = data.wbch.write(buffer);
					if (v != bufferSize.longValue()) {
						throw new IOException("Can not write required amount of bytes to a WritableFileChannel");
					}
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	// ==============================
	// type methods
	// ==============================

	static native int NCustomStreamTypeOf(HNObjectByReference rhValue);

	/**
	 * The three booleans tell the native side which channels exist; all ten callbacks are passed
	 * regardless.
	 */
	static native int NCustomStreamCreateN(boolean hasReadableChannel, boolean hasWritableChannel, boolean hasFileChannel,
				HNCallback hFlush, HNCallback hGetLength, HNCallback hSetLength, HNCallback hGetPosition, HNCallback hSetPosition,
				HNCallback hSeek, HNCallback hReadByte, HNCallback hRead, HNCallback hWriteByte, HNCallback hWrite, HNObjectByReference rhStream);

	// ===========================================================
	// Public static methods
	// ===========================================================

	/**
	 * Returns the <code>NType</code> representing this type in the native library.
	 *
	 * @return the <code>NType</code> representing this type in the native library.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after fromHandle succeeds gives the reference to the returned NType;
			// if fromHandle throws, finally passes the original handle to unref.
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private static void force(FileChannel fch, boolean metaData) throws IOException {
		if (fch != null) {
			fch.force(metaData);
		}
	}

	private static void size(FileChannel fch, long value) throws IOException {
		long size = fch.size();
		// Equal sizes take the truncate branch, which leaves the file unchanged.
		if (value <= size) {
			fch.truncate(value);
		} else {
			throw new UnsupportedOperationException("Extending the size of the stream wrapping a FileChannel is not supported");
		}
	}

	private static void seek(FileChannel fch, long offset, NSeekOrigin origin) throws IOException {
		if (origin == null) {
			throw new NullPointerException("origin");
		}
		// The new position is the offset added to a base: zero for BEGIN, the current position for
		// CURRENT, or the channel size for END.
		long position;
		switch (origin) {
		case BEGIN:
			position = offset;
			break;
		case CURRENT:
			position = fch.position();
			// The range test chooses between adding and throwing ArithmeticException; for example,
			// position 10 with offset -4 passes (offset <= 0 and MAX_VALUE - 4 >= 10) and gives 6.
			if (((offset > 0) && (Long.MIN_VALUE + offset <= position))
					|| ((offset <= 0) && (Long.MAX_VALUE + offset >= position))) {
				position += offset;
			} else {
				throw new ArithmeticException();
			}
			break;
		case END:
			// With size 100 and offset -10 the new position is 90; a positive offset moves past
			// the end of the file.
			position = fch.size();
			if (((offset > 0) && (Long.MIN_VALUE + offset <= position))
					|| ((offset <= 0) && (Long.MAX_VALUE + offset >= position))) {
				position += offset;
			} else {
				throw new ArithmeticException();
			}
			break;
		default:
			throw new UnsupportedOperationException();
		}
		// FileChannel.position rejects a negative result with IllegalArgumentException, which the
		// seek callback returns as an error code.
		fch.position(position);
	}

	private static int readByte(ReadableByteChannel rbch, ByteBuffer buffer) throws IOException {
		// Limit 1 plus rewind resets the shared buffer to accept exactly one byte, whatever state
		// writeByte left it in.
		buffer.limit(1);
		buffer.rewind();
		int r;
		do {
			r = rbch.read(buffer);
		} while (r == 0);
		if (r == -1) {
			return -1;
		}
		buffer.flip();
		// Masking with 0xFF maps the byte to 0..255, so a data byte 0xFF returns 255 and cannot be
		// confused with the -1 end marker.
		return (buffer.get() & 0xFF);
	}

	private static void writeByte(WritableByteChannel wbch, ByteBuffer buffer, byte value) throws IOException {
		// Rewind, put and flip leave the buffer with position 0 and limit 1, so exactly the one
		// byte is offered to the channel.
		buffer.rewind();
		buffer.put(value);
		buffer.flip();
		if (wbch.write(buffer) != 1) {
			throw new IOException("Can not write a byte to a channel");
		}
	}

	private static HNObject create(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		// Every callback handle is bound to this same Data object, which is what each callback
		// later recovers from pParam.
		Data data = new Data(rbch, wbch, fch);
		HNCallback hFlush = null;
		HNCallback hGetLength = null;
		HNCallback hSetLength = null;
		HNCallback hGetPostition = null;
		HNCallback hSetPosition = null;
		HNCallback hSeek = null;
		HNCallback hReadByte = null;
		HNCallback hRead = null;
		HNCallback hWriteByte = null;
		HNCallback hWrite = null;
		try {
			hFlush = NTypes.createCallback(flushProc, data);
			hGetLength = NTypes.createCallback(getLengthProc, data);
			hSetLength = NTypes.createCallback(setLengthProc, data);
			hGetPostition = NTypes.createCallback(getPositionProc, data);
			hSetPosition = NTypes.createCallback(setPositionProc, data);
			hSeek = NTypes.createCallback(seekProc, data);
			hReadByte = NTypes.createCallback(readByteProc, data);
			hRead = NTypes.createCallback(readProc, data);
			hWriteByte = NTypes.createCallback(writeByteProc, data);
			hWrite = NTypes.createCallback(writeProc, data);
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NCustomStreamCreateN(rbch != null, wbch != null, fch != null, hFlush,
							hGetLength, hSetLength, hGetPostition, hSetPosition, hSeek, hReadByte, hRead, hWriteByte, hWrite, rhStream));
			return rhStream.getValue();
		} finally {
			// The local callback handles are released on both success and failure, including those
			// left null if creation stopped partway.
			NTypes.free(hFlush);
			NTypes.free(hGetLength);
			NTypes.free(hSetLength);
			NTypes.free(hGetPostition);
			NTypes.free(hSetPosition);
			NTypes.free(hSeek);
			NTypes.free(hReadByte);
			NTypes.free(hRead);
			NTypes.free(hWriteByte);
			NTypes.free(hWrite);
		}
	}

	// ==============================
	// constructors
	// ==============================

    private NCustomStream(HNObject handle, boolean claimHandle) {
        super(handle, claimHandle);
    }

	NCustomStream(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		// The created handle is claimed, so this instance owns the native reference.
		this(create(rbch, wbch, fch), true);
	}
}
