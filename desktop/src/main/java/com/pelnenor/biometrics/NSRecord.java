/*
 * Wraps a native record and reads it from serialized memory. Static helpers validate a serialized
 * record, or read its size, phrase id, CBEFF product type, quality or SNR, straight from a
 * ByteBuffer or an NBuffer without building an object. Each ByteBuffer form passes the buffer's
 * remaining byte count as the length, and each NBuffer form passes only the buffer's handle.
 * Instances are created empty with flags or parsed from either buffer kind, and their properties
 * are then read and written through paired native getters and setters.
 */
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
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
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

import java.nio.ByteBuffer;

public class NSRecord extends NObject implements Cloneable {

	static {
		// Binds each native method declared below to the biometrics library and registers this
		// class with NTypeMap, together with a factory that wraps existing handles with
		// claimHandle false.
		Native.register(NSRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSRecordTypeOf(rhValue);
			}
		}, NSRecord.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSRecord(handle, false);
			}
		}, NSTemplate.class, NBiometricTypes.class);
	}

	private static native int NSRecordTypeOf(HNObjectByReference rhValue);
	private static native int NSRecordCheckN(HNObject buffer);
	private static native int NSRecordCheck(ByteBuffer buffer, NativeSize bufferSize);

	private static native int NSRecordGetSizeMemN(HNObject buffer, NativeSizeByReference rValue);
	private static native int NSRecordGetSizeMem(ByteBuffer buffer, NativeSize bufferSize, NativeSizeByReference rValue);

	private static native int NSRecordGetPhraseIdMemN(HNObject buffer, IntByReference rValue);
	private static native int NSRecordGetPhraseIdMem(ByteBuffer buffer, NativeSize bufferSize, IntByReference rValue);
	private static native int NSRecordGetCbeffProductTypeMemN(HNObject buffer, ShortByReference rValue);
	private static native int NSRecordGetCbeffProductTypeMem(ByteBuffer buffer, NativeSize bufferSize, ShortByReference rValue);
	private static native int NSRecordGetQualityMemN(HNObject buffer, ByteByReference rValue);
	private static native int NSRecordGetQualityMem(ByteBuffer buffer, NativeSize bufferSize, ByteByReference rValue);
	private static native int NSRecordGetSnrMemN(HNObject buffer, ByteByReference rValue);
	private static native int NSRecordGetSnrMem(ByteBuffer buffer, NativeSize bufferSize, ByteByReference rValue);

	private static native int NSRecordCreate(int flags, HNObjectByReference rhValue);
	private static native int NSRecordCreateFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int NSRecordCreateFromMemory(ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int NSRecordGetPhraseId(HNObject handle, IntByReference rValue);
	private static native int NSRecordSetPhraseId(HNObject handle, int value);
	private static native int NSRecordGetCbeffProductType(HNObject handle, ShortByReference rValue);
	private static native int NSRecordSetCbeffProductType(HNObject handle, short type);
	private static native int NSRecordGetQuality(HNObject handle, ByteByReference rValue);
	private static native int NSRecordSetQuality(HNObject handle, byte value);
	private static native int NSRecordGetSnr(HNObject handle, ByteByReference rValue);
	private static native int NSRecordSetSnr(HNObject handle, byte value);
	private static native int NSRecordGetHasTextDependentFeatures(HNObject handle, BooleanByReference rValue);
	private static native int NSRecordSetHasTextDependentFeatures(HNObject handle, boolean value);
	private static native int NSRecordGetHasTextIndependentFeatures(HNObject handle, BooleanByReference rValue);
	private static native int NSRecordSetHasTextIndependentFeatures(HNObject handle, boolean value);

	/**
	 * Creates an empty native record; the no-argument constructor reaches this with flags 0.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSRecordCreate(flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// The whole remaining region goes to the native parser with flags 0, and rSize
			// receives how many bytes the record occupied.
			NResult.check(NSRecordCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// The position moves past the bytes the native side reported, so a record stored right
			// after can be read from the same buffer; for example, position 10 with a reported
			// size of 120 becomes 130. This runs in finally, so it also runs when NResult.check
			// throws, and it then advances by whatever rSize holds.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null)
			throw new NullPointerException("buffer");
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// Unlike the ByteBuffer overload, this ignores the consumed size in rSize and does not
		// advance the NBuffer.
		NResult.check(NSRecordCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Wraps the native type descriptor in an NType; hValue is cleared after a successful wrap so
	 * the finally block does not unref it, while a failed wrap still releases the handle.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSRecordTypeOf(rhValue));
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
	 * Hands the remaining bytes to the native validator and leaves the buffer's position and limit
	 * as they are; the method returns nothing, so an invalid record shows only through
	 * NResult.check.
	 */
	public static void check(ByteBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");
		NResult.check(NSRecordCheck(buffer, new NativeSize(buffer.remaining())));
	}

	public static void check(NBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer");
		NResult.check(NSRecordCheckN(buffer.getHandle()));
	}

	/**
	 * Reads the byte size of a serialized record without creating an object; the native size is
	 * narrowed to int with intValue.
	 */
	public static int getSize(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSRecordGetSizeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue().intValue();
	}

	public static int getSize(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSRecordGetSizeMemN(buffer.getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Like the other ByteBuffer readers below, this reads one header field from the remaining
	 * bytes and leaves the buffer position unchanged, so several fields can be read from the same
	 * buffer in turn.
	 */
	public static int getPhraseId(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NSRecordGetPhraseIdMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	/**
	 * The NBuffer forms pass only the buffer's handle, with no separate length argument.
	 */
	public static int getPhraseId(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rValue = new IntByReference();
		NResult.check(NSRecordGetPhraseIdMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	public static short getCBEFFProductType(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ShortByReference rValue = new ShortByReference();
		NResult.check(NSRecordGetCbeffProductTypeMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	public static short getCBEFFProductType(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ShortByReference rValue = new ShortByReference();
		NResult.check(NSRecordGetCbeffProductTypeMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	public static byte getQuality(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetQualityMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	public static byte getQuality(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetQualityMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	public static byte getSNR(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetSnrMem(buffer, new NativeSize(buffer.remaining()), rValue));
		return rValue.getValue();
	}

	public static byte getSNR(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetSnrMemN(buffer.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Used by the NTypeMap factory with claimHandle false; each public constructor below passes
	 * true for a handle it has just created.
	 */
	private NSRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NSRecord() {
		this(0);
	}

	public NSRecord(int flags) {
		this(create(flags), true);
	}

	/**
	 * Parses from the buffer's current position and advances it past the record, always with flags
	 * 0, since no ByteBuffer overload takes flags.
	 */
	public NSRecord(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	/**
	 * Parses with flags 0 and leaves the NBuffer untouched; the two-argument form passes
	 * caller-chosen flags.
	 */
	public NSRecord(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NSRecord(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	/**
	 * Reads the phrase id from the native object; the static getPhraseId overloads read the same
	 * field from serialized bytes instead.
	 */
	public final int getPhraseId() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSRecordGetPhraseId(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void setPhraseId(int value) {
		NResult.check(NSRecordSetPhraseId(getHandle(), value));
	}

	public final short getCBEFFProductType() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(NSRecordGetCbeffProductType(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void setCBEFFProductType(short type) {
		NResult.check(NSRecordSetCbeffProductType(getHandle(), type));
	}

	/**
	 * Unlike the phrase id, CBEFF and feature-flag accessors, the quality and SNR getters and
	 * setters are not final, so a subclass can override them.
	 */
	public byte getQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetQuality(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setQuality(byte value) {
		NResult.check(NSRecordSetQuality(getHandle(), value));
	}

	public byte getSNR() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NSRecordGetSnr(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setSNR(byte value) {
		NResult.check(NSRecordSetSnr(getHandle(), value));
	}

	/**
	 * Reports the native flag for text-dependent features; setHasTextDependentFeatures writes the
	 * same flag, and the text-independent pair below works the same way on its own flag.
	 */
	public final boolean hasTextDependentFeatures() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSRecordGetHasTextDependentFeatures(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void setHasTextDependentFeatures(boolean value) {
		NResult.check(NSRecordSetHasTextDependentFeatures(getHandle(), value));
	}

	public final boolean hasTextIndependentFeatures() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NSRecordGetHasTextIndependentFeatures(getHandle(), rValue));
		return rValue.getValue();
	}

	public final void setHasTextIndependentFeatures(boolean value) {
		NResult.check(NSRecordSetHasTextIndependentFeatures(getHandle(), value));
	}
}
