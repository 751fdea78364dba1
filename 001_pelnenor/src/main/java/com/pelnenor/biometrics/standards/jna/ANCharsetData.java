/*
 * Converts an ANCharset to and from a native struct of an int index and two string handles, name
 * and version. doSetObject has the native create call fill this struct from temporary string
 * wrappers. doGetObject reads the fields back by byte offset.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCharset;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCharsetData extends NStructure<ANCharset> {

	static {
		Native.register(ANCharsetData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANCharsetDispose(Pointer pValue);

	private static native int ANCharsetCreateN(int index, HNString name, HNString version, ANCharsetData data);

	public ANCharsetData() {
		// The int is padded to pointer width, which puts name at Pointer.SIZE and version at twice
		// that: 24 bytes on 64-bit (4+4+8+8) and 12 on 32-bit (4+0+4+4).
		super(4 + (Pointer.SIZE - 4) + Pointer.SIZE + Pointer.SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANCharsetDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCharset doGetObject() {
		return new ANCharset(getInt(0), NTypes.toString(new HNString(getPointer(4 + (Pointer.SIZE - 4)))), NTypes.toString(new HNString(getPointer(4 + (Pointer.SIZE - 4) + Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(ANCharset value) {
		NStringWrapper hName = new NStringWrapper(value.name);
		// Nested finally blocks free each wrapper already made if a later step throws, with
		// version released before name.
		try {
			NStringWrapper hVersion = new NStringWrapper(value.version);
			try {
				NResult.check(ANCharsetCreateN(value.index, hName.getHandle(), hVersion.getHandle(), this));
			} finally {
				hVersion.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
