/*
 * Converts agency names between the Java value and a native block of two string handles,
 * destination first and originating second. Setting builds temporary native strings and lets the
 * native create call fill this block. Getting reads each handle back into a Java string. Disposing
 * releases the block's contents through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAgencyNames;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAgencyNamesData extends NStructure<ANAgencyNames> {

	static {
		Native.register(ANAgencyNamesData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANAgencyNamesData() {
		// Two pointer-sized slots with no padding: 16 bytes on 64-bit, 8 bytes on 32-bit.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	private static native int ANAgencyNamesCreateN(HNString destinationAgency, HNString originatingAgency, ANAgencyNamesData pANAgencyNames);

	private static native int ANAgencyNamesDispose(Pointer pAgencyNames);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANAgencyNamesDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAgencyNames doGetObject() {
		return new ANAgencyNames(
				NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE)))
		);
	}

	@Override
	protected void doSetObject(ANAgencyNames object) {
		NStringWrapper hDestinationAgency = new NStringWrapper(object.destinationAgency);
		try {
			NStringWrapper hOriginatingAgency = new NStringWrapper(object.originatingAgency);
			try {
				// The argument order must match the slots read in doGetObject: destination at
				// offset 0 and originating at POINTER_SIZE. Both wrappers are released in the
				// finally blocks whether or not the check throws.
				NResult.check(ANAgencyNamesCreateN(hDestinationAgency.getHandle(), hOriginatingAgency.getHandle(), this));
			} finally {
				hOriginatingAgency.dispose();
			}
		} finally {
			hDestinationAgency.dispose();
		}
	}
}
