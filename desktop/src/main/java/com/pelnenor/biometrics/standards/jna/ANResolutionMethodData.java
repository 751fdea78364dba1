/*
 * Converts ANResolutionMethod to and from a native structure of seven ints followed by a
 * pointer-aligned comment handle. The ints hold, in order, the resolution determination code, the
 * scale length, the scale units code and the x and y of points A and B. doSetObject wraps the
 * comment, passes every field and this structure to the native create call, and releases the
 * wrapper. doGetObject reads the fields back at the same offsets, and doDisposeContent passes the
 * structure to the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMeasurementUnits;
import com.pelnenor.biometrics.standards.ANResolutionDetermination;
import com.pelnenor.biometrics.standards.ANResolutionMethod;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANResolutionMethodData extends NStructure<ANResolutionMethod> {

	static {
		// Binds the native create and dispose methods to the NBiometrics native library through
		// JNA direct mapping.
		Native.register(ANResolutionMethodData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANResolutionMethodCreateN(int resolutionDetermination, int scaleLength, int scaleUnits, int pointAX, int pointAY, int pointBX, int pointBY, HNString comment, ANResolutionMethodData pResolutionMethod);

	private static native int ANResolutionMethodDispose(Pointer pResolutionMethod);

	public ANResolutionMethodData() {
		// Seven 4-byte ints take 28 bytes, followed by padding of (7 × pointer size − 28) mod
		// pointer size and then a pointer. With 8-byte pointers the padding is (56 − 28) % 8 = 4,
		// giving 28 + 4 + 8 = 40 bytes. With 4-byte pointers it is (28 − 28) % 4 = 0, giving 32
		// bytes.
		super(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + ((Native.POINTER_SIZE * 7 - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE)) % Native.POINTER_SIZE) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pResolutionMethod) {
		NResult.check(ANResolutionMethodDispose(pResolutionMethod));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANResolutionMethod doGetObject() {
		// Each int is read at its index times the int size: 0, 4, 8, up to 24. The comment handle
		// is read at 28 plus the same padding, which is 32 with 8-byte pointers and 28 with 4-byte
		// pointers.
		return new ANResolutionMethod(
				ANResolutionDetermination.get(getInt(0)),
				getInt(Native.getNativeSize(Integer.TYPE)),
				ANMeasurementUnits.get(getInt(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE))),
				getInt(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE)),
				getInt(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE)),
				getInt(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE)),
				getInt(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE)),
				NTypes.toString(new HNString(getPointer(Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) + Native.getNativeSize(Integer.TYPE) +((Native.POINTER_SIZE * 7 - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE) - Native.getNativeSize(Integer.TYPE)) % Native.POINTER_SIZE)))));
	}

	@Override
	protected void doSetObject(ANResolutionMethod value) {
		// The comment wrapper is released in the finally block whether the native call returns
		// normally or throws.
		NStringWrapper hComment = new NStringWrapper(value.comment);
		try {
			NResult.check(ANResolutionMethodCreateN(value.resolutionDetermination.getValue(), value.scaleLength, value.scaleUnits.getValue(), value.pointAX, value.pointAY, value.pointBX, value.pointBY, hComment.getHandle(), this));
		} finally {
			hComment.dispose();
		}
	}

}
