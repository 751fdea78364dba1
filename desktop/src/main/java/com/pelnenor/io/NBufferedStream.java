package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.ByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Represents a native stream that wraps another stream and puts an intermediate
 * buffer between the caller and the wrapped stream.
 *
 * The buffer size is either the native default or the size given on creation.
 */
public final class NBufferedStream extends NStream {

	static {
		// Binds the native methods declared in this class to the core native library. This must
		// run before any of them is called, including the registration below.
		Native.register(NBufferedStream.class, NCore.NATIVE_LIBRARY);

		// Registers the native type lookup together with a factory, so the shared lookup can turn
		// handles of this native type into NBufferedStream instances.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NBufferedStreamTypeOf(rhValue);
			}
		}, NBufferedStream.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// Wraps an existing handle with claimHandle false, whereas the public constructors
				// pass true for handles they create.
				return new NBufferedStream(handle, false);
			}
		});
	}

	// ==============================
	// type methods
	// ==============================

	private static native int NBufferedStreamTypeOf(HNObjectByReference rhValue);

	private static native int NBufferedStreamCreate(HNObject hStream, HNObjectByReference rhStream);

	private static native int NBufferedStreamCreateWithBufferSize(HNObject hStream, NativeSize bufferSize, HNObjectByReference rhStream);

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
		NResult.check(NBufferedStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// fromHandle converts the native type handle into an NType. If it throws, hValue still
			// holds the handle and the finally block releases it.
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue hands the handle to the returned NType, so the finally block does
			// not release a handle that is now in use.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	@Deprecated
	private static HNObject create(InputStream in) {
		// Wraps the Java stream in a temporary NStream that lives only for the native call. The
		// buffered stream is created while the temporary wrapper is still alive. Every deprecated
		// overload below follows the same pattern.
		NStream stream = NStream.fromInputStream(in);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
			return rhStream.getValue();
		} finally {
			// Runs on success and on failure, so the temporary wrapper is disposed even when
			// NResult.check throws.
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(OutputStream out) {
		NStream stream = NStream.fromOutputStream(out);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(RandomAccessFile raf) {
		NStream stream = NStream.fromRandomAccessFile(raf);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(ReadableByteChannel ch) {
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(WritableByteChannel ch) {
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(ByteChannel ch) {
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(InputStream in, int bufferSize) {
		// Negative sizes are rejected before conversion to NativeSize. Zero passes the check and
		// reaches the native call unchanged. The same rule holds for every overload that takes a
		// buffer size.
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = NStream.fromInputStream(in);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(OutputStream out, int bufferSize) {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = NStream.fromOutputStream(out);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(RandomAccessFile raf, int bufferSize) {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = NStream.fromRandomAccessFile(raf);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(ReadableByteChannel ch, int bufferSize) {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(WritableByteChannel ch, int bufferSize) {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(ByteChannel ch, int bufferSize) {
		if (bufferSize < 0) {
			throw new IllegalArgumentException("bufferSize is less than zero");
		}
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhStream = new HNObjectByReference();
			NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
			return rhStream.getValue();
		} finally {
			stream.dispose();
		}
	}

    /**
     * Creates a native buffered stream which will use the default buffer size.
     *
     * @param stream the stream to wrap.
     * @return Handle to the created native buffered stream.
     */
    private static HNObject create(NStream stream) {
        // A null stream fails here with a named NullPointerException rather than on getHandle.
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        // Unlike the deprecated overloads, the caller's stream is not disposed here and stays with
        // the caller.
        HNObjectByReference rhStream = new HNObjectByReference();
        NResult.check(NBufferedStreamCreate(stream.getHandle(), rhStream));
        return rhStream.getValue();
    }

    /**
     * Creates a native buffered stream with the specific buffer
     * size.
     *
     * @param stream the stream to wrap.
     * @param bufferSize buffer size.
     * @return Handle to the created native buffered stream.
     */
    private static HNObject create(NStream stream, int bufferSize) {
        // The stream is checked before the buffer size, so a call with both a null stream and a
        // negative size reports the null stream.
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        if (bufferSize < 0) {
            throw new IllegalArgumentException("bufferSize is less than zero");
        }
        HNObjectByReference rhStream = new HNObjectByReference();
        NResult.check(NBufferedStreamCreateWithBufferSize(stream.getHandle(), new NativeSize(bufferSize), rhStream));
        return rhStream.getValue();
    }

	// ==============================
	// constructors
	// ==============================

    private NBufferedStream(HNObject handle, boolean claimHandle) {
        super(handle, claimHandle);
    }

	/**
	 * Creates a new NBufferedStream for the supplied InputStream with the default
	 * buffer size.
	 *
	 * @param in the InputStream that the buffer will wrap.
	 * @deprecated {@link #NBufferedStream(NStream)}
	 */
	@Deprecated
	public NBufferedStream(InputStream in) {
		// Each public constructor creates a new native handle first and then claims it with true.
		// If creation throws, no object is constructed.
		this(create(in), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied OutputStream with the default
	 * buffer size.
	 *
	 * @param out the OutputStream that the buffer will wrap.
	 * @deprecated {@link #NBufferedStream(NStream)}
	 */
	@Deprecated
	public NBufferedStream(OutputStream out) {
		this(create(out), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied RandomAccessFile with the default
	 * buffer size.
	 *
	 * @param raf the RandomAccessFile that the buffer will wrap.
	 * @deprecated {@link #NBufferedStream(NStream)}
	 */
	@Deprecated
	public NBufferedStream(RandomAccessFile raf) {
		this(create(raf), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied ReadableByteChannel with the default
	 * buffer size.
	 *
	 * @param ch the ReadableByteChannel that the buffer will wrap.
	 * @deprecated {@link #NBufferedStream(NStream)}
	 */
	@Deprecated
	public NBufferedStream(ReadableByteChannel ch) {
		this(create(ch), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied WritableByteChannel with the default
	 * buffer size.
	 *
	 * @param ch the WritableByteChannel that the buffer will wrap.
	 * @deprecated {@link #NBufferedStream(NStream)}
	 */
	@Deprecated
	public NBufferedStream(WritableByteChannel ch) {
		this(create(ch), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied ByteChannel with the default
	 * buffer size.
	 *
	 * @param ch the ByteChannel that the buffer will wrap.
	 * @deprecated {@link #NBufferedStream(NStream)}
	 */
	@Deprecated
	public NBufferedStream(ByteChannel ch) {
		this(create(ch), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied InputStream with the specified
	 * buffer size.
	 *
	 * @param in the InputStream that the buffer will wrap.
	 * @param bufferSize the size of the buffer.
	 * @deprecated {@link #NBufferedStream(NStream, int)}
	 */
	@Deprecated
	public NBufferedStream(InputStream in, int bufferSize) {
		this(create(in, bufferSize), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied OutputStream with the specified
	 * buffer size.
	 *
	 * @param out the OutputStream that the buffer will wrap.
	 * @param bufferSize the size of the buffer.
	 * @deprecated {@link #NBufferedStream(NStream, int)}
	 */
	@Deprecated
	public NBufferedStream(OutputStream out, int bufferSize) {
		this(create(out, bufferSize), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied RandomAccessFile with the specified
	 * buffer size.
	 *
	 * @param raf the RandomAccessFile that the buffer will wrap.
	 * @param bufferSize the size of the buffer.
	 * @deprecated {@link #NBufferedStream(NStream, int)}
	 */
	@Deprecated
	public NBufferedStream(RandomAccessFile raf, int bufferSize) {
		this(create(raf, bufferSize), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied ReadableByteChannel with the specified
	 * buffer size.
	 *
	 * @param ch the ReadableByteChannel that the buffer will wrap.
	 * @param bufferSize the size of the buffer.
	 * @deprecated {@link #NBufferedStream(NStream, int)}
	 */
	@Deprecated
	public NBufferedStream(ReadableByteChannel ch, int bufferSize) {
		this(create(ch, bufferSize), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied WritableByteChannel with the specified
	 * buffer size.
	 *
	 * @param ch the WritableByteChannel that the buffer will wrap.
	 * @param bufferSize the size of the buffer.
	 * @deprecated {@link #NBufferedStream(NStream, int)}
	 */
	@Deprecated
	public NBufferedStream(WritableByteChannel ch, int bufferSize) {
		this(create(ch, bufferSize), true);
	}

	/**
	 * Creates a new NBufferedStream for the supplied ByteChannel with the specified
	 * buffer size.
	 *
	 * @param ch the ByteChannel that the buffer will wrap.
	 * @param bufferSize the size of the buffer.
	 * @deprecated {@link #NBufferedStream(NStream, int)}
	 */
	@Deprecated
	public NBufferedStream(ByteChannel ch, int bufferSize) {
		this(create(ch, bufferSize), true);
	}

    /**
     * Creates a new NBufferedStream for the supplied stream with the
     * default buffer size.
     *
     * @param stream the stream that the buffer will wrap.
     */
    public NBufferedStream(NStream stream) {
		// This is the preferred constructor. The deprecated ones differ only in first building a
		// temporary NStream from the Java stream or channel.
		this(create(stream), true);
    }

    /**
     * Creates a new NBufferedStream for the supplied stream with the
     * specified buffer size.
     *
     * @param stream the stream that the buffer will wrap.
     * @param bufferSize the size of the buffer.
     */
    public NBufferedStream(NStream stream, int bufferSize) {
		// bufferSize must be zero or more; a negative value throws IllegalArgumentException before
		// any native call.
		this(create(stream, bufferSize), true);
    }

}
