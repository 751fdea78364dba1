/*
 * Maps a BDIFFPExtendedData, a short code plus a native object handle for its buffer, onto native
 * memory; reads wrap the handle as an NBuffer, and writes pass the caller's buffer handle to the
 * native create function.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.BDIFFPExtendedData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class BDIFFPExtendedDataData extends NStructure<BDIFFPExtendedData> {

	static {
		Native.register(BDIFFPExtendedDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int BdifFPExtendedDataCreateN(int code, HNObject hData, BDIFFPExtendedDataData pFPED);

	private static native int BdifFPExtendedDataDispose(Pointer p);

	public static void dispose(Pointer p) {
		NResult.check(BdifFPExtendedDataDispose(p));
	}

	public BDIFFPExtendedDataData() {
		super(2 + Native.POINTER_SIZE);
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected BDIFFPExtendedData doGetObject() {
		short code = getShort(0);
		// The handle is read right after the 2-byte code, at offset 2, matching the 2 + pointer
		// size given to the constructor.
		NBuffer buffer = NBuffer.fromHandle(new HNObject(getPointer(2)), NBuffer.class);
		return new BDIFFPExtendedData(code, buffer);
	}

	@Override
	protected void doSetObject(BDIFFPExtendedData value) {
		// Both nulls are rejected before the native call; otherwise data.getHandle() would fail
		// with a NullPointerException.
		if (value == null) {
			throw new NullPointerException("value");
		}
		if (value.data == null) {
			throw new NullPointerException("data");
		}
		NResult.check(BdifFPExtendedDataCreateN(value.code, value.data.getHandle(), this));
	}
}
