package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * A BER-TLV data object (tag, length, value) as smart cards use it.
 */
public final class BERTLV extends NObject {

	static {
		Native.register(BERTLV.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BerTlvTypeOf(rhValue);
			}
		}, BERTLV.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new BERTLV(handle, false);
			}
		});
	}

	private static native int BerTlvTypeOf(HNObjectByReference rhValue);

	/**
	 * Reads the data object at the start of hBuffer (with the objects inside a constructed one);
	 * rSize receives the bytes it takes. Fails with a format error when the data is no BER-TLV.
	 */
	private static native int BerTlvCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	/**
	 * A primitive data object. The tag is the int of its bytes (e.g. 0x5F2E); a constructed tag
	 * fails.
	 */
	private static native int BerTlvCreatePrimitive(int tag, byte[] value, int valueLength, HNObjectByReference rhValue);

	/**
	 * A constructed data object whose value is the encodings of arhItems in order; a primitive
	 * tag fails. The items keep their own references.
	 */
	private static native int BerTlvCreateConstructed(int tag, NObjectArray<BERTLV> arhItems, int itemCount, HNObjectByReference rhValue);

	private static native int BerTlvGetTag(HNObject hTlv, IntByReference rValue);

	/**
	 * Copies up to size bytes of the value into value (which may be NULL) and writes the value's
	 * length to rLength. A constructed object's value is the encodings of the objects inside.
	 */
	private static native int BerTlvGetValue(HNObject hTlv, byte[] value, int size, IntByReference rLength);

	/**
	 * rarhItems receives a new array of new references to the objects inside (NULL for a primitive
	 * object), freed by the caller.
	 */
	private static native int BerTlvGetItems(HNObject hTlv, PointerByReference rarhItems, IntByReference rCount);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static HNObject create(int tag, byte[] value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTlvCreatePrimitive(tag, value, value.length, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(int tag, BERTLV[] items) {
		if (items == null) {
			throw new NullPointerException("items");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NObjectArray<BERTLV> arhItems = new NObjectArray<>(BERTLV.class, items);
		try {
			NResult.check(BerTlvCreateConstructed(tag, arhItems, arhItems.length(), rhValue));
		} finally {
			arhItems.dispose();
		}
		return rhValue.getValue();
	}

	/**
	 * Reads the data object at the start of buffer; the bytes after it are left alone.
	 */
	public static BERTLV fromMemory(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTlvCreateFromMemoryN(buffer.getHandle(), 0, new NativeSizeByReference(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			BERTLV value = NObject.fromHandle(hValue, true, true, BERTLV.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private BERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * A primitive data object; tag is the int of the tag's bytes, e.g. 0x5F2E.
	 */
	public BERTLV(int tag, byte[] value) {
		this(create(tag, value), true);
	}

	/**
	 * A constructed data object holding items, in order.
	 */
	public BERTLV(int tag, BERTLV... items) {
		this(create(tag, items), true);
	}

	public int getTag() {
		IntByReference rValue = new IntByReference();
		NResult.check(BerTlvGetTag(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The value bytes; for a constructed object, the encodings of the objects inside.
	 */
	public byte[] getValue() {
		IntByReference rLength = new IntByReference();
		NResult.check(BerTlvGetValue(getHandle(), null, 0, rLength));
		byte[] value = new byte[rLength.getValue()];
		NResult.check(BerTlvGetValue(getHandle(), value, value.length, rLength));
		return value;
	}

	/**
	 * The objects inside a constructed object; none for a primitive one.
	 */
	public BERTLV[] getItems() {
		PointerByReference rarhItems = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NResult.check(BerTlvGetItems(getHandle(), rarhItems, rCount));
		NObjectArray<BERTLV> items = new NObjectArray<>(BERTLV.class, rarhItems.getValue(), rCount.getValue());
		try {
			return items.getObjectArray();
		} finally {
			items.dispose();
		}
	}

}
