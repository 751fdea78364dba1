/*
 * Converts an ANOFRS, made of a name, an ANFPMinutiaeMethod and an equipment string, to and from a
 * native struct. The struct is laid out as a name handle, an int method and an equipment handle,
 * using JNA-registered create and dispose functions.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFPMinutiaeMethod;
import com.pelnenor.biometrics.standards.ANOFRS;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANOFRSData extends NStructure<ANOFRS> {

	static {
		Native.register(ANOFRSData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANOfrsDispose(Pointer pValue);

	private static native int ANOfrsCreateN(HNString name, int method, HNString equipment, ANOFRSData data);

	public ANOFRSData() {
		// The name pointer sits at 0 and the method int at Pointer.SIZE, followed by padding so
		// equipment starts at 2*Pointer.SIZE: 8+4+4+8 = 24 bytes on 64-bit, 4+4+0+4 = 12 on
		// 32-bit.
		super(Pointer.SIZE + 4 + (Pointer.SIZE - 4) + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANOfrsDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANOFRS doGetObject() {
		return new ANOFRS(NTypes.toString(new HNString(getPointer(0))), ANFPMinutiaeMethod.get(getInt(Pointer.SIZE)), NTypes.toString(new HNString(getPointer(Pointer.SIZE + 4 + (Pointer.SIZE - 4)))));
	}

	@Override
	protected void doSetObject(ANOFRS value) {
		ANFPMinutiaeMethod method = value.method;
		// A null method is rejected before any wrapper exists, because the native call needs the
		// int from getValue and nothing has been allocated yet.
		if (method == null) {
			throw new NullPointerException("method is null");
		}
		NStringWrapper hName = new NStringWrapper(value.name);
		try {
			NStringWrapper hEquipment = new NStringWrapper(value.equipment);
			try {
				NResult.check(ANOfrsCreateN(hName.getHandle(), method.getValue(), hEquipment.getHandle(), this));
			} finally {
				hEquipment.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
