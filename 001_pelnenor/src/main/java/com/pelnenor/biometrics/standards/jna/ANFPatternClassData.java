/*
 * Converts an ANFPatternClass, a BDIFFPatternClass plus a vendor string, to and from a native
 * struct of an int code and a string handle. Reading maps the int back through
 * BDIFFPatternClass.get, and writing passes the enum's getValue to the native create.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFPatternClass;
import com.pelnenor.biometrics.standards.BDIFFPatternClass;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANFPatternClassData  extends NStructure<ANFPatternClass> {

	static {
		Native.register(ANFPatternClassData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANFPatternClassDispose(Pointer pValue);

	private static native int ANFPatternClassCreateN(int value, HNString vendorValue, ANFPatternClassData data);

	public ANFPatternClassData() {
		// The int sits at 0 and is padded to pointer width, so the vendor handle starts at
		// Pointer.SIZE: 16 bytes on 64-bit, 8 on 32-bit.
		super(4 + (Pointer.SIZE - 4) + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANFPatternClassDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANFPatternClass doGetObject() {
		return new ANFPatternClass(BDIFFPatternClass.get(getInt(0)), NTypes.toString(new HNString(getPointer(4 + (Pointer.SIZE - 4)))));
	}

	@Override
	protected void doSetObject(ANFPatternClass value) {
		BDIFFPatternClass clazz = value.value;
		// This check runs before the wrapper is allocated, so a null class leaves nothing to free.
		if (clazz == null) {
			throw new NullPointerException("value");
		}
		NStringWrapper hVendorValue = new NStringWrapper(value.vendorValue);
		try {
			NResult.check(ANFPatternClassCreateN(clazz.getValue(), hVendorValue.getHandle(), this));
		} finally {
			hVendorValue.dispose();
		}
	}

}
