/*
 * Maps an ANSegment, a one-byte position plus a string handle, onto native memory; reads use fixed
 * offsets, writes go through the native create function, and the native dispose releases the
 * content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSegment;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentData extends NStructure<ANSegment> {

	static {
		Native.register(ANSegmentData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSegmentCreateN(byte segmentPosition, HNString hInternalFilePointer, ANSegmentData pANSegment);

	private static native int ANSegmentDispose(Pointer p);

	public ANSegmentData() {
		// One byte, padding to pointer alignment, then a pointer: 1 + 7 + 8 = 16 bytes on 64-bit,
		// 1 + 3 + 4 = 8 on 32-bit.
		super(1 + (Native.POINTER_SIZE - 1) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer p) {
		NResult.check(ANSegmentDispose(p));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSegment doGetObject() {
		byte segmentPosition = getByte(0);
		// The handle offset is the size minus one pointer, 8 on 64-bit and 4 on 32-bit.
		String internalFilePointer = NTypes.toString(new HNString(getPointer(1 + (Native.POINTER_SIZE - 1))));
		return new ANSegment(segmentPosition, internalFilePointer);
	}

	@Override
	protected void doSetObject(ANSegment value) {
		NStringWrapper hInternalFilePointer = new NStringWrapper(value.internalFilePointer);
		try {
			// This structure is the create call's out parameter; the wrapper is disposed in
			// finally either way.
			NResult.check(ANSegmentCreateN(value.segmentPosition, hInternalFilePointer.getHandle(), this));
		} finally {
			hInternalFilePointer.dispose();
		}
	}
}
