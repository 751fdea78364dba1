/*
 * Holds a pattern class as a native block of an int code followed by a native string handle,
 * filled by a native create call rather than by direct writes. Writing wraps the vendor string in
 * a temporary handle and passes it with the code to ANFPatternClassCreateN, which fills this
 * block. Reading decodes the code and turns the stored handle into a Java String. Disposing the
 * content calls ANFPatternClassDispose on this same block.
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

public final class ANFPatternClassData extends NStructure<ANFPatternClass> {

	static {
		// Binds the native methods declared below to the biometrics library through JNA direct
		// mapping when the class loads.
		Native.register(ANFPatternClassData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANFPatternClassData() {
		// After the 4-byte code, POINTER_SIZE - 4 bytes of padding align the handle: 4 on 64-bit,
		// giving 4+4+8 = 16 bytes, and 0 on 32-bit, giving 8.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		// Turns a failing native status into an exception through NResult.check.
		NResult.check(ANFPatternClassDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		ANFPatternClassData.dispose(this);
	}

	@Override
	protected ANFPatternClass doGetObject() {
		BDIFFPatternClass value = BDIFFPatternClass.get(getInt(0));
		// The handle's offset is the code plus its padding, for example 8 on 64-bit.
		String vendorValue = NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4))));
		return new ANFPatternClass(value, vendorValue);
	}

	@Override
	protected void doSetObject(ANFPatternClass value) {
		if (value.value == null) {
			throw new NullPointerException("value");
		}
		NStringWrapper hVendorValue = new NStringWrapper(value.vendorValue);
		// The temporary wrapper is disposed in finally, so it is released whether the native call
		// succeeds or throws.
		try {
			NResult.check(ANFPatternClassCreateN(value.value.getValue(), hVendorValue.getHandle(), this));
		} finally {
			hVendorValue.dispose();
		}
	}

	private static native int ANFPatternClassDispose(Pointer pValue);

	private static native int ANFPatternClassCreateN(int value, HNString vendorValue, ANFPatternClassData data);

}
