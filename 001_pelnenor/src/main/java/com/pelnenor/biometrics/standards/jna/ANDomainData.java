/*
 * Converts an ANDomain to and from a native struct of two string handles, name then version, using
 * JNA-registered create and dispose functions.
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

	private static native int ANDomainDispose(Pointer pValue);

	private static native int ANDomainCreateN(HNString name, HNString version, ANDomainData data);

	public ANDomainData() {
		// Two pointer-width slots, name at 0 and version at Pointer.SIZE, giving 16 bytes on
		// 64-bit.
		super(Pointer.SIZE + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANDomainDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		// This structure is itself the Pointer handed to ANDomainDispose.
		dispose(this);
	}

	@Override
	protected ANDomain doGetObject() {
		return new ANDomain(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANDomain value) {
		NStringWrapper hName = new NStringWrapper(value.name);
		try {
			// The version wrapper is made inside the name try, so a failure here still frees name;
			// both handles are needed only for the native call.
			NStringWrapper hVersion = new NStringWrapper(value.version);
			try {
				NResult.check(ANDomainCreateN(hName.getHandle(), hVersion.getHandle(), this));
			} finally {
				hVersion.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
