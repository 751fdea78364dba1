/*
 * Converts ANMakeModelSerialNumber, which holds three strings, to and from a native structure of
 * three string handles. doSetObject wraps each string, passes the handles and this structure to
 * the native create call, then releases the wrappers. doGetObject turns the three handles back
 * into strings, and doDisposeContent passes the structure to the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMakeModelSerialNumber;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANMakeModelSerialNumberData extends NStructure<ANMakeModelSerialNumber> {

	static {
		// Binds the native create and dispose methods to the NBiometrics native library through
		// JNA direct mapping.
		Native.register(ANMakeModelSerialNumberData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMakeModelSerialNumberCreateN(HNString make, HNString model, HNString serialNumber, ANMakeModelSerialNumberData pMakeModelSerialNumber);

	private static native int ANMakeModelSerialNumberDispose(Pointer pMakeModelSerialNumber);

	public ANMakeModelSerialNumberData() {
		// Three consecutive pointers: make at offset 0, model at one pointer size and serial
		// number at two, for 24 bytes with 8-byte pointers.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pMakeModelSerialNumber) {
		NResult.check(ANMakeModelSerialNumberDispose(pMakeModelSerialNumber));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANMakeModelSerialNumber doGetObject() {
		return new ANMakeModelSerialNumber(
				NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANMakeModelSerialNumber value) {
		// Each wrapper has its own try/finally, nested in creation order. If a later wrapper or
		// the native call throws, every wrapper already created is still disposed, innermost
		// first.
		NStringWrapper hMake = new NStringWrapper(value.make);
		try {
			NStringWrapper hModel = new NStringWrapper(value.model);
			try {
				NStringWrapper hSerialNumber = new NStringWrapper(value.serialNumber);
				try {
					NResult.check(ANMakeModelSerialNumberCreateN(hMake.getHandle(), hModel.getHandle(), hSerialNumber.getHandle(), this));
				} finally {
					hSerialNumber.dispose();
				}
			} finally {
				hModel.dispose();
			}
		} finally {
			hMake.dispose();
		}
	}

}
