/*
 * Maps an acquisition source to and from a native block that holds one int followed by three
 * string handles. Writing hands the enum value and three temporary native strings to the native
 * create call, which fills this block. Reading decodes the int through the enum lookup and turns
 * each stored handle back into a Java string. Disposing passes the block to the native dispose
 * call so it can release what create stored there.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAcquisitionSource;
import com.pelnenor.biometrics.standards.ANAcquisitionSourceType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAcquisitionSourceData extends NStructure<ANAcquisitionSource> {

	static {
		// Binds this class's private static native methods to the native library. It runs in the
		// static initializer, so the binding exists before any of them can be called.
		Native.register(ANAcquisitionSourceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANAcquisitionSourceData() {
		// The int takes 4 bytes, and the POINTER_SIZE - 4 pad aligns the first handle to a pointer
		// boundary. That gives 4 + 4 + 8 * 3 = 32 bytes on 64-bit and 4 + 0 + 4 * 3 = 16 bytes on
		// 32-bit.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	private static native int ANAcquisitionSourceCreateN(int acquisitionSourceType, HNString analogToDigital, HNString radioTransmissionFormat, HNString specialCharacteristics, ANAcquisitionSourceData pANAcquisitionSource);

	private static native int ANAcquisitionSourceDispose(Pointer pAcquisitionSource);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANAcquisitionSourceDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAcquisitionSource doGetObject() {
		// The handle offsets reduce to POINTER_SIZE, 2 * POINTER_SIZE and 3 * POINTER_SIZE (8, 16
		// and 24 on 64-bit). The string order matches the create arguments: analog-to-digital,
		// radio transmission format, special characteristics.
		return new ANAcquisitionSource(
				ANAcquisitionSourceType.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE)))
		);
	}

	@Override
	protected void doSetObject(ANAcquisitionSource object) {
		// Each wrapper is released in its own finally, in reverse order of creation. A failure in
		// a later wrapper or in the create call still frees the wrappers already built. The create
		// call uses the handles only for its duration and writes into this block.
		NStringWrapper hAnalogToDigital = new NStringWrapper(object.analogToDigital);
		try {
			NStringWrapper hRadioTransmissionFormat = new NStringWrapper(object.radioTransmissionFormat);
			try {
				NStringWrapper hSpecialCharacteristics = new NStringWrapper(object.specialCharacteristics);
				try {
					NResult.check(ANAcquisitionSourceCreateN(object.acquisitionSourceType.getValue(), hAnalogToDigital.getHandle(), hRadioTransmissionFormat.getHandle(), hSpecialCharacteristics.getHandle(), this));
				} finally {
					hSpecialCharacteristics.dispose();
				}
			} finally {
				hRadioTransmissionFormat.dispose();
			}
		} finally {
			hAnalogToDigital.dispose();
		}
	}
}
