/*
 * Moves an application profile between Java and a native block of three string handles:
 * organization, profile name and version. doSetObject wraps each string, has the native create
 * call fill this block, and releases the wrappers afterwards. doGetObject reads the three handles
 * back in the same order. Disposing the content goes through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANApplicationProfile;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANApplicationProfileData extends NStructure<ANApplicationProfile> {

	static {
		Native.register(ANApplicationProfileData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANApplicationProfileData() {
		// Three pointer slots with no padding: 24 bytes on 64-bit, 12 bytes on 32-bit.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	private static native int ANApplicationProfileCreateN(HNString organization, HNString profileName, HNString version, ANApplicationProfileData pANApplicationProfile);

	private static native int ANApplicationProfileDispose(Pointer pProfile);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANApplicationProfileDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANApplicationProfile doGetObject() {
		// The slots are read at 0, POINTER_SIZE and 2 * POINTER_SIZE. This must match the argument
		// order used in doSetObject.
		return new ANApplicationProfile(
				NTypes.toString(new HNString(getPointer(0))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE)))
		);
	}

	@Override
	protected void doSetObject(ANApplicationProfile object) {
		// The nested try/finally releases the wrappers in reverse creation order. A throw from a
		// later wrapper or from the native check still frees the earlier ones.
		NStringWrapper hOrganization = new NStringWrapper(object.organization);
		try {
			NStringWrapper hProfileName = new NStringWrapper(object.profileName);
			try {
				NStringWrapper hVersion = new NStringWrapper(object.version);
				try {
					NResult.check(ANApplicationProfileCreateN(hOrganization.getHandle(), hProfileName.getHandle(), hVersion.getHandle(), this));
				} finally {
					hVersion.dispose();
				}
			} finally {
				hProfileName.dispose();
			}
		} finally {
			hOrganization.dispose();
		}
	}
}
