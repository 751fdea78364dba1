/*
 * Maps a charset entry to and from a native block of one int index followed by name and version
 * string handles. The native create call fills the block from temporary native strings. Reading
 * converts the handles back, and disposing goes through the native dispose call.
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

	public ANCharsetData() {
		// The POINTER_SIZE - 4 pad aligns the name handle after the 4-byte index. That gives 4 + 4
		// + 16 = 24 bytes on 64-bit and 4 + 0 + 8 = 12 bytes on 32-bit.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	private static native int ANCharsetCreateN(int index, HNString name, HNString version, ANCharsetData pANCharset);

	private static native int ANCharsetDispose(Pointer pCharset);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANCharsetDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCharset doGetObject() {
		// The index is returned as the raw int, with no enum lookup, just as doSetObject passes it
		// unchanged to the native create call.
		return new ANCharset(
				getInt(0),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE)))
		);
	}

	@Override
	protected void doSetObject(ANCharset object) {
		NStringWrapper hName = new NStringWrapper(object.name);
		try {
			NStringWrapper hVersion = new NStringWrapper(object.version);
			try {
				NResult.check(ANCharsetCreateN(object.index, hName.getHandle(), hVersion.getHandle(), this));
			} finally {
				hVersion.dispose();
			}
		} finally {
			hName.dispose();
		}
	}
}
