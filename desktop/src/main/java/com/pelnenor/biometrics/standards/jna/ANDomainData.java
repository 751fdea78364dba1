/*
 * Maps a domain between Java and a native block of two string handles, name then version. Setting
 * wraps both strings and lets the native create call fill the block. Getting reads the handles
 * back in the same order. Disposing releases the contents through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDomain;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANDomainData extends NStructure<ANDomain> {

	static {
		Native.register(ANDomainData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANDomainData() {
		// Two pointer slots: 16 bytes on 64-bit, 8 bytes on 32-bit.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	private static native int ANDomainCreateN(HNString name, HNString version, ANDomainData pANDomain);

	private static native int ANDomainDispose(Pointer pDomain);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANDomainDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDomain doGetObject() {
		return new ANDomain(
				NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE)))
		);
	}

	@Override
	protected void doSetObject(ANDomain object) {
		NStringWrapper hName = new NStringWrapper(object.name);
		try {
			NStringWrapper hVersion = new NStringWrapper(object.version);
			try {
				// Name goes first and version second, matching offsets 0 and POINTER_SIZE in
				// doGetObject. Both wrappers are freed even if the check throws.
				NResult.check(ANDomainCreateN(hName.getHandle(), hVersion.getHandle(), this));
			} finally {
				hVersion.dispose();
			}
		} finally {
			hName.dispose();
		}
	}
}
