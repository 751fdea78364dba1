/*
 * Bridges dental visual data between Java and a native block of one image-view int followed by two
 * string handles. The native create call fills the block from the enum value and temporary native
 * strings. Reading maps the int through the enum lookup and the handles back to strings. Disposing
 * goes through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDentalImageCode;
import com.pelnenor.biometrics.standards.ANDentalVisualData;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANDentalVisualDataData extends NStructure<ANDentalVisualData> {

	static {
		Native.register(ANDentalVisualDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANDentalVisualDataData() {
		// The pad after the 4-byte int aligns the first handle. That gives 32 bytes on 64-bit and
		// 12 bytes on 32-bit.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	private static native int ANDentalVisualDataCreateN(int imageViewCode, HNString additionalDescription, HNString comparisonDescription, ANDentalVisualDataData pANDentalVisualData);

	private static native int ANDentalVisualDataDispose(Pointer pDentalVisualData);

	public static void dispose(Pointer pPtr) {
		NResult.check(ANDentalVisualDataDispose(pPtr));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDentalVisualData doGetObject() {
		// The second offset, POINTER_SIZE + 4 + (POINTER_SIZE - 4), reduces to 2 * POINTER_SIZE.
		// That is 16 on 64-bit and 8 on 32-bit, the slot right after the additional description
		// handle.
		return new ANDentalVisualData(
				ANDentalImageCode.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(0 + (Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4)))))
		);
	}

	@Override
	protected void doSetObject(ANDentalVisualData object) {
		// The additional and comparison description wrappers are released in reverse order, even
		// when the native check throws.
		NStringWrapper hAdditionalDescription = new NStringWrapper(object.additionalDescription);
		try {
			NStringWrapper hComparisonDescription = new NStringWrapper(object.comparisonDescription);
			try {
				NResult.check(ANDentalVisualDataCreateN(object.imageViewCode.getValue(), hAdditionalDescription.getHandle(), hComparisonDescription.getHandle(), this));
			} finally {
				hComparisonDescription.dispose();
			}
		} finally {
			hAdditionalDescription.dispose();
		}
	}
}
