/*
 * Converts an ANImageSourceType, a BDIFImageSourceType with a vendor string, to and from a native
 * struct of an int code and a string handle, through JNA-bound create and dispose functions.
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
		Native.register(ANImageSourceTypeData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANImageSourceTypeDispose(Pointer pValue);

	private static native int ANImageSourceTypeCreateN(int value, HNString vendorValue, ANImageSourceTypeData data);

	public ANImageSourceTypeData() {
		// The int code sits at 0, followed by padding so the vendor handle starts at Pointer.SIZE;
		// on 64-bit that is 4+4+8 = 16 bytes.
		super(4 + (Pointer.SIZE - 4) + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANImageSourceTypeDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANImageSourceType doGetObject() {
		// The stored int is looked up through BDIFImageSourceType.get, the same code that
		// doSetObject wrote with getValue.
		return new ANImageSourceType(BDIFImageSourceType.get(getInt(0)), NTypes.toString(new HNString(getPointer(4 + (Pointer.SIZE - 4)))));
	}

	@Override
	protected void doSetObject(ANImageSourceType value) {
		BDIFImageSourceType type = value.value;
		if (type == null) {
			throw new NullPointerException("value is null");
		}
		NStringWrapper hVendorValue = new NStringWrapper(value.vendorValue);
		try {
			NResult.check(ANImageSourceTypeCreateN(type.getValue(), hVendorValue.getHandle(), this));
		} finally {
			// The wrapper is freed whether or not the native call succeeds, since its handle is
			// only needed during that call.
			hVendorValue.dispose();
		}
	}

}
