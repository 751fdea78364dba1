/*
 * Converts an ANMakeModelSerialNumber to and from a native struct of three string handles: make,
 * model and serial number. Writing wraps each string, lets the native create fill this struct,
 * then frees the wrappers. Reading turns each handle back into a String through NTypes.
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
		Native.register(ANMakeModelSerialNumberData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMakeModelSerialNumberDispose(Pointer pValue);

	private static native int ANMakeModelSerialNumberCreateN(HNString make, HNString model, HNString serialNumber, ANMakeModelSerialNumberData data);

	public ANMakeModelSerialNumberData() {
		// Three pointer slots at 0, Pointer.SIZE and 2*Pointer.SIZE: 24 bytes on 64-bit and 12 on
		// 32-bit.
		super(Pointer.SIZE + Pointer.SIZE + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANMakeModelSerialNumberDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANMakeModelSerialNumber doGetObject() {
		return new ANMakeModelSerialNumber(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))), NTypes.toString(new HNString(getPointer(Pointer.SIZE + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANMakeModelSerialNumber value) {
		NStringWrapper hMake = new NStringWrapper(value.make);
		try {
			NStringWrapper hModel = new NStringWrapper(value.model);
			try {
				NStringWrapper hSerialNumber = new NStringWrapper(value.serialNumber);
				// Three nested try blocks free the wrappers in reverse order (serial number,
				// model, make). If a constructor or the call throws, only the wrappers already
				// created are freed.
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
