/*
 * Converts ANOFRS (a name, a minutiae method and an equipment string) to and from a native
 * structure of a string handle, an int method code and a second string handle. doSetObject wraps
 * both strings, passes them with the method code and this structure to the native create call,
 * then releases the wrappers. doGetObject reads the same fields back, and doDisposeContent passes
 * the structure to the native dispose call.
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

	private static native int ANOfrsCreateN(HNString name, int method, HNString equipment, ANOFRSData pANOFRS);

	private static native int ANOfrsDispose(Pointer pANOFRS);

	public ANOFRSData() {
		// Pointer, int, padding back to pointer alignment, then pointer. That gives 8 + 4 + 4 + 8
		// = 24 bytes with 8-byte pointers and 4 + 4 + 0 + 4 = 12 bytes with 4-byte pointers.
		super(Native.POINTER_SIZE + Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE)) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pANOFRS) {
		NResult.check(ANOfrsDispose(pANOFRS));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANOFRS doGetObject() {
		// The method is read at one pointer size, and the equipment handle after the int and its
		// padding: offset 16 with 8-byte pointers, 8 with 4-byte pointers.
		return new ANOFRS(NTypes.toString(new HNString(getPointer(0))), ANFPMinutiaeMethod.get(getInt(Native.POINTER_SIZE)), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.getNativeSize(Integer.TYPE) + (Native.POINTER_SIZE - Native.getNativeSize(Integer.TYPE))))));
	}

	@Override
	protected void doSetObject(ANOFRS value) {
		// The method is checked before any wrapper is created, so a null method throws with
		// nothing to release.
		if (value.method == null) throw new NullPointerException("method is null");
		NStringWrapper hName = new NStringWrapper(value.name);
		try {
			NStringWrapper hEquipment = new NStringWrapper(value.equipment);
			try {
				NResult.check(ANOfrsCreateN(hName.getHandle(), value.method.getValue(), hEquipment.getHandle(), this));
			} finally {
				hEquipment.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
