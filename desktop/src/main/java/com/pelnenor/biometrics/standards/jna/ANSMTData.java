/*
 * Maps an ANSMT value onto a native structure of three int codes followed by a string handle,
 * whose size and handle offset depend on the JVM pointer width. Reads are done in Java from fixed
 * offsets, while writes go through the native create function. Content written that way is
 * released through the native dispose function.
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
		// JNA direct mapping binds the two static native methods below to functions of the
		// biometrics native library when the class loads.
		Native.register(ANSMTData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSmtCreateN(int source, int tattooClass, int tattooSubclass, HNString hDescription, ANSMTData pANSMT);

	private static native int ANSmtDispose(Pointer p);

	public ANSMTData() {
		// Three 4-byte ints, padding up to pointer alignment, then one pointer: on a 64-bit JVM 12
		// + (24 - 12) % 8 = 4 padding + 8 = 24 bytes, on a 32-bit JVM 12 + 0 + 4 = 16.
		super(3 * 4 + (3 * Native.POINTER_SIZE - 4 - 4 - 4) % Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer p) {
		NResult.check(ANSmtDispose(p));
	}

	@Override
	protected void doDisposeContent() {
		// This structure is itself a Pointer, so the native dispose receives its own memory.
		dispose(this);
	}

	@Override
	protected ANSMT doGetObject() {
		ANSMTSource source = ANSMTSource.get(getInt(0));
		ANTattooClass tattooClass = ANTattooClass.get(getInt(4));
		ANTattooSubclass tattooSubclass = ANTattooSubclass.get(getInt(8));
		// The handle sits right after the ints and padding, at offset 16 on 64-bit and 12 on
		// 32-bit, which is the constructor's size less one pointer.
		String description = NTypes.toString(new HNString(getPointer(3 * 4 + (3 * Native.POINTER_SIZE - 4 - 4 - 4) % Native.POINTER_SIZE)));
		return new ANSMT(source, tattooClass, tattooSubclass, description);
	}

	@Override
	protected void doSetObject(ANSMT value) {
		// Enum codes are checked before the native call so a null never reaches getValue;
		// description is passed on as given.
		if (value.source == null) {
			throw new NullPointerException("source is null");
		}
		if (value.tattooClass == null) {
			throw new NullPointerException("tattooClass is null");
		}
		if (value.tattooSubclass == null) {
			throw new NullPointerException("tattooSubclass is null");
		}
		NStringWrapper hDescription = new NStringWrapper(value.description);
		try {
			// No Java setter runs here: this structure's memory is the out parameter, and its
			// fields are left to the native create call.
			NResult.check(ANSmtCreateN(value.source.getValue(), value.tattooClass.getValue(), value.tattooSubclass.getValue(),
					hDescription.getHandle(), this));
		} finally {
			// The temporary string wrapper is released whether the create call or the status check
			// throws.
			hDescription.dispose();
		}
	}
}
