/*
 * Converts an ANSMT, three enum codes plus a description string, to and from a native struct of
 * three ints followed by a string handle. Writing checks all three enums for null before wrapping
 * the description, so a rejected value allocates nothing. Reading maps each int back through its
 * enum's get.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSMT;
import com.pelnenor.biometrics.standards.ANSMTSource;
import com.pelnenor.biometrics.standards.ANTattooClass;
import com.pelnenor.biometrics.standards.ANTattooSubclass;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSMTData extends NStructure<ANSMT> {

	static {
		Native.register(ANSMTData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSmtDispose(Pointer pValue);

	private static native int ANSmtCreateN(int source, int tattooClass, int tattooSubclass, HNString description, ANSMTData data);

	public ANSMTData() {
		// The padding (3*Pointer.SIZE - 12) % Pointer.SIZE aligns the description handle after the
		// 12 bytes of ints. On 64-bit, (24-12)%8 = 4, so the handle sits at 16 and the struct is
		// 24 bytes; on 32-bit the padding is 0, the offset is 12 and the size is 16.
		super(12 + (Pointer.SIZE * 3 - 4 - 4 - 4) % Pointer.SIZE + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSmtDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSMT doGetObject() {
		return new ANSMT(ANSMTSource.get(getInt(0)), ANTattooClass.get(getInt(4)), ANTattooSubclass.get(getInt(8)), NTypes.toString(new HNString(getPointer(12 + (Pointer.SIZE * 3 - 4 - 4 - 4) % Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANSMT value) {
		ANSMTSource source = value.source;
		if (source == null) {
			throw new NullPointerException("source is null");
		}
		ANTattooClass tattooClass = value.tattooClass;
		if (tattooClass == null) {
			throw new NullPointerException("tattooClass is null");
		}
		ANTattooSubclass tattooSubclass = value.tattooSubclass;
		if (tattooSubclass == null) {
			throw new NullPointerException("tattooSubclass is null");
		}
		NStringWrapper hDescription = new NStringWrapper(value.description);
		try {
			NResult.check(ANSmtCreateN(source.getValue(), tattooClass.getValue(), tattooSubclass.getValue(), hDescription.getHandle(), this));
		} finally {
			hDescription.dispose();
		}
	}

}
