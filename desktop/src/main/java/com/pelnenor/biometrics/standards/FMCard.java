package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.nio.ByteBuffer;

/**
 * A class to convert {@link NFRecord} to and from finger minutiae card data.
 */
public final class FMCard {

	/**
	 * The default minimum minutia count.
	 */
	public static final int DEFAULT_MIN_ENROLL_MC = 16;

	/**
	 * The default minimum minutia count.
	 */
	public static final int DEFAULT_MIN_VERIFY_MC = 12;

	/**
	 * The default maximum minutia count.
	 */
	public static final int DEFAULT_MAX_ENROLL_MC = 60;

	/**
	 * The default maximum minutia count.
	 */
	public static final int DEFAULT_MAX_VERIFY_MC = 60;

	static {
		// Registration must happen before any native method of this class is called. The type map
		// entry lists the order, feature handling and BDIFTypes enums together with this class.
		Native.register(FMCard.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FMCardTypeOf(rhValue);
			}
		}, FMCard.class, FMCMinutiaOrder.class, FMCFeatureHandling.class, BDIFTypes.class);
	}

	private static native int FMCardTypeOf(HNObjectByReference rhValue);
	/**
	 * The N variants use a native NBuffer handle, the plain and Ex variants take a ByteBuffer with
	 * its usable length, and the ToMemoryN variants let the native side allocate the output. For
	 * reads and writes, rSize receives the number of bytes written or consumed.
	 */
	private static native int FMCardWriteNormalSizeMinutiaeN(HNObject nfRecord, int order, HNObject buffer, int flags, NativeSizeByReference rSize);
	private static native int FMCardWriteNormalSizeMinutiae(HNObject nfRecord, int order, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize);
	private static native int FMCardWriteNormalSizeMinutiaeToMemoryN(HNObject nfRecord, int order, int flags, HNObjectByReference rhValue);
	private static native int FMCardWriteCompactSizeMinutiaeN(HNObject nfRecord, int order, HNObject buffer, int flags, NativeSizeByReference rSize);
	private static native int FMCardWriteCompactSizeMinutiae(HNObject nfRecord, int order, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize);
	private static native int FMCardWriteCompactSizeMinutiaeToMemoryN(HNObject nfRecord, int order, int flags, HNObjectByReference rhValue);
	private static native int FMCardReadNormalSizeMinutiaeN(HNObject buffer, int order, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int FMCardReadNormalSizeMinutiaeEx(ByteBuffer buffer, NativeSize bufferSize, int order, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int FMCardReadCompactSizeMinutiaeN(HNObject buffer, int order, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int FMCardReadCompactSizeMinutiaeEx(ByteBuffer buffer, NativeSize bufferSize, int order, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCardTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// The wrapper takes over the handle; hValue is cleared so the finally block releases it
		// only when fromHandle fails.
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param flags    The flags of writing option.
	 * @return Returned {@link NBuffer} with written data.
	 */
	public static NBuffer writeNormalSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, int flags) {
		// The native side allocates the output buffer. There is no null check here, so a null
		// nfRecord or order fails with NullPointerException before the native call.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCardWriteNormalSizeMinutiaeToMemoryN(nfRecord.getHandle(), order.getValue(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		// Ownership of the new buffer passes to the returned NBuffer; the handle is released here
		// only if wrapping throws.
		try {
			NBuffer value = NObject.fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Writes minutiae data to a {@link ByteBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link ByteBuffer} to write to.
	 * @return Returns number of written bytes.
	 */
	public static int writeNormalSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, ByteBuffer buffer) {
		// Overloads that take no flags always pass 0.
		return writeNormalSizeMinutiae(nfRecord, order, buffer, 0);
	}

	/**
	 * Writes minutiae data to a {@link ByteBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link ByteBuffer} to write to.
	 * @param flags    The flags of writing option.
	 * @return Returns number of written bytes.
	 */
	public static int writeNormalSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, ByteBuffer buffer, int flags) {
		if (nfRecord == null) {
			throw new NullPointerException("nfRecord");
		}
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		// The usable length passed to the native call is buffer.remaining().
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(FMCardWriteNormalSizeMinutiae(nfRecord.getHandle(), order.getValue(), buffer,
					new NativeSize(buffer == null ? 0L : buffer.remaining()), flags, rSize));
			// The native size is narrowed to int for the return value and the position update.
			return rSize.getValue().intValue();
		} finally {
			// The position is advanced in a finally block, so it moves by whatever size was
			// reported even when NResult.check throws. After a successful write of 42 bytes from
			// position 10, the position is 52.
			if (buffer != null) {
				buffer.position(buffer.position() + rSize.getValue().intValue());
			}
		}
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link NBuffer} to write to.
	 * @return Returns number of written bytes.
	 */
	public static int writeNormalSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, NBuffer buffer) {
		return writeNormalSizeMinutiae(nfRecord, order, buffer, 0);
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link NBuffer} to write to.
	 * @param flags    The flags of writing option.
	 * @return Returns number of written bytes.
	 */
	public static int writeNormalSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, NBuffer buffer, int flags) {
		if (nfRecord == null) {
			throw new NullPointerException("nfRecord");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The byte count comes back through rSize. An NBuffer has no position to advance, so the
		// caller only gets the count.
		NResult.check(FMCardWriteNormalSizeMinutiaeN(nfRecord.getHandle(), order.getValue(), NObject.toHandle(buffer), flags, rSize));
		return rSize.getValue().intValue();
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @return Returned {@link NBuffer} with written data.
	 */
	public static NBuffer writeNormalSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order) {
		return writeNormalSizeMinutiae(nfRecord, order, 0);
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param flags    The flags of writing option.
	 * @return Returned {@link NBuffer} with written data.
	 */
	public static NBuffer writeCompactSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, int flags) {
		// As with the normal size variant, the native side allocates the output, and a null
		// nfRecord or order throws NullPointerException.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FMCardWriteCompactSizeMinutiaeToMemoryN(nfRecord.getHandle(), order.getValue(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Writes minutiae data to a {@link ByteBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link ByteBuffer} to write to.
	 * @return Returns number of written bytes.
	 */
	public static int writeCompactSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, ByteBuffer buffer) {
		return writeCompactSizeMinutiae(nfRecord, order, buffer, 0);
	}

	/**
	 * Writes minutiae data to a {@link ByteBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link ByteBuffer} to write to.
	 * @param flags    The flags of writing option.
	 * @return Returns number of written bytes.
	 */
	public static int writeCompactSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, ByteBuffer buffer, int flags) {
		if (nfRecord == null) {
			throw new NullPointerException("nfRecord");
		}
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		// The length passed is buffer.remaining(). The finally block below advances the position
		// by the reported size, even on failure.
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(FMCardWriteCompactSizeMinutiae(nfRecord.getHandle(), order.getValue(), buffer,
					new NativeSize(buffer == null ? 0L : buffer.remaining()), flags, rSize));
			return rSize.getValue().intValue();
		} finally {
			if (buffer != null) {
				buffer.position(buffer.position() + rSize.getValue().intValue());
			}
		}
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link NBuffer} to write to.
	 * @return Returns number of written bytes.
	 */
	public static int writeCompactSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, NBuffer buffer) {
		return writeCompactSizeMinutiae(nfRecord, order, buffer, 0);
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @param buffer   The {@link NBuffer} to write to.
	 * @param flags    The flags of writing option.
	 * @return Returns number of written bytes.
	 */
	public static int writeCompactSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order, NBuffer buffer, int flags) {
		if (nfRecord == null) {
			throw new NullPointerException("nfRecord");
		}
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The caller gets only the byte count from rSize; the NBuffer itself is not repositioned.
		NResult.check(FMCardWriteCompactSizeMinutiaeN(nfRecord.getHandle(), order.getValue(), NObject.toHandle(buffer), flags, rSize));
		return rSize.getValue().intValue();
	}

	/**
	 * Writes minutiae data to an {@link NBuffer} according to required encoding using specified nfRecord and order.
	 *
	 * @param nfRecord The {@link NFRecord} that provides source of data.
	 * @param order    The ordering for minutiae. See {@link FMCMinutiaOrder}.
	 * @return Returned {@link NBuffer} with written data.
	 */
	public static NBuffer writeCompactSizeMinutiae(NFRecord nfRecord, FMCMinutiaOrder order) {
		return writeCompactSizeMinutiae(nfRecord, order, 0);
	}

	/**
	 * Reads minutiae data from an input byte array according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The buffer with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	@Deprecated
	public static NFRecord readNormalSizeMinutiae(byte[] buffer, FMCMinutiaOrder order) {
		// The wrapping ByteBuffer is local, so its advanced position is discarded, and the caller
		// cannot learn how many bytes the record took.
		return readNormalSizeMinutiae(ByteBuffer.wrap(buffer), order);
	}

	/**
	 * Reads minutiae data from an input {@link ByteBuffer} according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The buffer with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	public static NFRecord readNormalSizeMinutiae(ByteBuffer buffer, FMCMinutiaOrder order) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		// ByteBuffer reads always pass flags 0; reading flags are available only through the
		// NBuffer overloads.
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(FMCardReadNormalSizeMinutiaeEx(buffer, new NativeSize(buffer.remaining()), order.getValue(), 0, rSize, rhValue));
			// The inner finally releases the record handle if wrapping fails. The outer finally
			// then advances the position past the consumed bytes, so consecutive records can be
			// read in turn: starting at 0 with 35 bytes consumed, the next read starts at 35.
			HNObject hValue = rhValue.getValue();
			try {
				NFRecord value = NObject.fromHandle(hValue, NFRecord.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		} finally {
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Reads minutiae data from an input {@link NBuffer} according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The {@link NBuffer} with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	public static NFRecord readNormalSizeMinutiae(NBuffer buffer, FMCMinutiaOrder order) {
		return readNormalSizeMinutiae(buffer, order, 0);
	}

	/**
	 * Reads minutiae data from an input {@link NBuffer} according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The {@link NBuffer} with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @param flags  The flags of reading option.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	public static NFRecord readNormalSizeMinutiae(NBuffer buffer, FMCMinutiaOrder order, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The consumed size returned in rSize is not passed on to the caller.
		NResult.check(FMCardReadNormalSizeMinutiaeN(buffer.getHandle(), order.getValue(), flags, rSize, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFRecord value = NObject.fromHandle(hValue, NFRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Reads compact minutiae data from an input byte array according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The buffer with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	@Deprecated
	public static NFRecord readCompactSizeMinutiae(byte[] buffer, FMCMinutiaOrder order) {
		// Like the normal size byte array overload, the consumed byte count cannot reach the
		// caller here.
		return readCompactSizeMinutiae(ByteBuffer.wrap(buffer), order);
	}

	/**
	 * Reads compact minutiae data from an input {@link ByteBuffer} according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The buffer with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	public static NFRecord readCompactSizeMinutiae(ByteBuffer buffer, FMCMinutiaOrder order) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Flags are fixed at 0, and the whole remaining part of the buffer is offered to the
			// native reader.
			NResult.check(FMCardReadCompactSizeMinutiaeEx(buffer, new NativeSize(buffer.remaining()), order.getValue(), 0, rSize, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NFRecord value = NObject.fromHandle(hValue, NFRecord.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		} finally {
			// This runs even when the read fails, so the position moves by whatever size the
			// native call reported.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Reads compact minutiae data from an input {@link NBuffer} according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The {@link NBuffer} with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	public static NFRecord readCompactSizeMinutiae(NBuffer buffer, FMCMinutiaOrder order) {
		return readCompactSizeMinutiae(buffer, order, 0);
	}

	/**
	 * Reads compact minutiae data from an input {@link NBuffer} according to required encoding and returns it to the resulting {@link NFRecord}.
	 *
	 * @param buffer The {@link NBuffer} with data to read from.
	 * @param order  The expected minutiae order of the data.
	 * @param flags  The flags of reading option.
	 * @return The {@link NFRecord} that is result from reading.
	 */
	public static NFRecord readCompactSizeMinutiae(NBuffer buffer, FMCMinutiaOrder order, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The consumed size in rSize is discarded; only the record is returned.
		NResult.check(FMCardReadCompactSizeMinutiaeN(buffer.getHandle(), order.getValue(), flags, rSize, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFRecord value = NObject.fromHandle(hValue, NFRecord.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private FMCard() {

	}
}
