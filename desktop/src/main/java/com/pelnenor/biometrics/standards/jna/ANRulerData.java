/*
 * Converts ANRuler (measurement units plus make, model and form-number strings) to and from a
 * native structure of an int units code followed by three string handles. doSetObject wraps the
 * three strings, passes them with the units code and this structure to the native create call, and
 * releases the wrappers. doGetObject reads the fields back, and doDisposeContent passes the
 * structure to the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMeasurementUnits;
import com.pelnenor.biometrics.standards.ANRuler;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANRulerData extends NStructure<ANRuler> {

	static {
		// Binds the native create and dispose methods to the NBiometrics native library through
		// JNA direct mapping.
		Native.register(ANRulerData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANRulerCreateN(int units, HNString make, HNString model, HNString fpFormNumber, ANRulerData pANRuler);

	private static native int ANRulerDispose(Pointer pANRuler);

	public ANRulerData() {
		// An int padded to a pointer, then three pointers: 8 + 24 = 32 bytes with 8-byte pointers
		// and 4 + 12 = 16 bytes with 4-byte pointers.
		super(Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE)) + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pANRuler) {
		NResult.check(ANRulerDispose(pANRuler));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANRuler doGetObject() {
		// Make, model and form number are read at 8, 16 and 24 with 8-byte pointers, each one
		// pointer size after the previous.
		return new ANRuler(ANMeasurementUnits.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE))))),
				NTypes.toString(new HNString(getPointer(Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE)) + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE)) + Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANRuler value) {
		// The wrappers are released in reverse order in nested finally blocks, so a failure at any
		// step still releases every wrapper already created.
		NStringWrapper hMake = new NStringWrapper(value.make);
		try {
			NStringWrapper hModel = new NStringWrapper(value.model);
			try {
				NStringWrapper hFpFormNumber = new NStringWrapper(value.fpFormNumber);
				try {
					NResult.check(ANRulerCreateN(value.units.getValue(), hMake.getHandle(), hModel.getHandle(), hFpFormNumber.getHandle(), this));
				} finally {
					hFpFormNumber.dispose();
				}
			} finally {
				hModel.dispose();
			}
		} finally {
			hMake.dispose();
		}
	}

}
