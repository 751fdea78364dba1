/*
 * Bridges an annotation between Java and a native block holding an 8-byte time value followed by
 * three string handles. Setting creates temporary native strings for the algorithm name, owner and
 * process description, and the native create call fills this block from them plus the raw gmt
 * long. Getting converts the long with NTypes.toDate and each handle with NTypes.toString.
 * Disposing goes through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAnnotation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAnnotationData extends NStructure<ANAnnotation> {

	static {
		Native.register(ANAnnotationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANAnnotationData() {
		// The trailing (POINTER_SIZE * 3) % 8 pads the block to a multiple of 8. On 64-bit that is
		// 8 + 24 + 0 = 32 bytes, and on 32-bit 8 + 12 + 4 = 24 bytes.
		super(8 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + ((Native.POINTER_SIZE * 3) % 8));
	}

	private static native int ANAnnotationCreateN(long gmt, HNString processingAlgorithmName, HNString algorithmOwner,
		HNString processDescription, ANAnnotationData pANAnnotation);

	private static native int ANAnnotationDispose(Pointer pAnnotation);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANAnnotationDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAnnotation doGetObject() {
		// No pad is needed before the first handle, because the 8-byte long already ends on a
		// pointer boundary. The handles sit at 8, 8 + POINTER_SIZE and 8 + 2 * POINTER_SIZE (8, 16
		// and 24 on 64-bit).
		return new ANAnnotation(NTypes.toDate(getLong(0), true), NTypes.toString(new HNString(getPointer(8))),
			NTypes.toString(new HNString(getPointer(8 + Native.POINTER_SIZE))),
			NTypes.toString(new HNString(getPointer(8 + Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANAnnotation object) {
		NStringWrapper hProcessingAlgorithmName = new NStringWrapper(object.processingAlgorithmName);
		try {
			NStringWrapper hAlgorithmOwner = new NStringWrapper(object.algorithmOwner);
			try {
				NStringWrapper hProcessDescription = new NStringWrapper(object.processDescription);
				try {
					// The gmt value is passed as the raw long. The handle order must match the
					// read order: algorithm name, owner, then description.
					NResult.check(ANAnnotationCreateN(object.gmt, hProcessingAlgorithmName.getHandle(), hAlgorithmOwner.getHandle(), hProcessDescription.getHandle(), this));
				} finally {
					hProcessDescription.dispose();
				}
			} finally {
				hAlgorithmOwner.dispose();
			}
		} finally {
			hProcessingAlgorithmName.dispose();
		}
	}
}
