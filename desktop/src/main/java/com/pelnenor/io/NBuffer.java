package com.pelnenor.io;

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
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;

/**
 * A native block of bytes, as returned by the save methods.
 */
public final class NBuffer extends NObject {

	static {
		Native.register(NBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBufferTypeOf(rhValue);
			}
		}, NBuffer.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBuffer(handle, false);
			}
		});
	}

	private static native int NBufferTypeOf(HNObjectByReference rhValue);

	private static native int NBufferCreateFromArray(byte[] value, NativeSize size, HNObjectByReference rhBuffer);

	private static native int NBufferGetSize(HNObject hBuffer, NativeSizeByReference rValue);

	/**
	 * rValue receives the address of the buffer's bytes, which stay valid while the buffer lives.
	 */
	private static native int NBufferGetPtr(HNObject hBuffer, PointerByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private static HNObject create(byte[] value) {
		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromArray(value, new NativeSize(value.length), rhBuffer));
		return rhBuffer.getValue();
	}

	/**
	 * Copies the bytes into a new buffer.
	 */
	public NBuffer(byte[] value) {
		this(create(value), true);
	}

	/**
	 * Returns the number of bytes in the buffer.
	 */
	public long size() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NBufferGetSize(getHandle(), rValue));
		return rValue.getValue().longValue();
	}

	/**
	 * Copies the bytes into a new direct buffer, with position 0 and limit at its capacity.
	 */
	public ByteBuffer toByteBuffer() {
		int size = Math.toIntExact(size());
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		if (size > 0) {
			PointerByReference rValue = new PointerByReference();
			NResult.check(NBufferGetPtr(getHandle(), rValue));
			buffer.put(rValue.getValue().getByteArray(0, size));
			buffer.clear();
		}
		return buffer;
	}
}
