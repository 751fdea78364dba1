/*
 * Maps an ANImageSourceType to and from a native structure that holds an int code followed by a
 * string handle. doSetObject passes the value, a wrapped vendor string and this structure to the
 * native create call. doGetObject rebuilds the Java value from the same memory, and
 * doDisposeContent hands the structure to the native dispose call. The string handle sits at a
 * pointer-aligned offset, so the offsets depend on the platform pointer size.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANImageSourceType;
import com.pelnenor.biometrics.standards.BDIFImageSourceType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANImageSourceTypeData extends NStructure<ANImageSourceType> {

	static {
		// Binds the native methods declared below to the NBiometrics native library when the class
		// loads, using JNA direct mapping.
		Native.register(ANImageSourceTypeData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANImageSourceTypeCreateN(int value, HNString vendorValue, ANImageSourceTypeData pANImageSourceType);

	private static native int ANImageSourceTypeDispose(Pointer pImageSourceType);

	public ANImageSourceTypeData() {
		// An int, padding up to pointer alignment, then a pointer. That is 4 + 4 + 8 = 16 bytes
		// with 8-byte pointers and 4 + 0 + 4 = 8 bytes with 4-byte pointers.
		super(Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE)) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pImageSourceType) {
		NResult.check(ANImageSourceTypeDispose(pImageSourceType));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANImageSourceType doGetObject() {
		// The vendor handle is read at the same padded offset the constructor reserves: 8 with
		// 8-byte pointers, 4 with 4-byte pointers.
		return new ANImageSourceType(BDIFImageSourceType.get(getInt(0)), NTypes.toString(new HNString(getPointer(Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE))))));
	}

	@Override
	protected void doSetObject(ANImageSourceType value) {
		if (value.value == null) throw new NullPointerException("value is null");
		// The wrapper is disposed in the finally block, so it is released whether the native call
		// returns normally or throws.
		NStringWrapper hVendorValue = new NStringWrapper(value.vendorValue);
		try {
			NResult.check(ANImageSourceTypeCreateN(value.value.getValue(), hVendorValue.getHandle(), this));
		} finally {
			hVendorValue.dispose();
		}
	}

}
