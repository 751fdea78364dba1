/*
 * Carries the quality result for one finger, a BDIFFPPosition plus a score byte, in a mutable
 * value class tied to a native structure. Loading the class binds the native type query and
 * registers the class with ANNISTQualityMetricData in the type map; nativeTypeOf runs that same
 * query and wraps the returned handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANNISTQualityMetricData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A class defining an <b>ANNISTQualityMetric</b>.
 */
public final class ANNISTQualityMetric {

	// ===========================================================
	// Static initializers
	// ===========================================================

	static {
		// JNA direct mapping links the private native method to the library, and calling that
		// method before this line runs would fail to link.
		Native.register(ANNISTQualityMetric.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANNistQualityMetricTypeOf(rhValue);
			}
		}, ANNISTQualityMetric.class, ANNISTQualityMetricData.class);
	}

	// ==========================================================================
	// Private Native Methods
	// ==========================================================================

	private static native int ANNistQualityMetricTypeOf(HNObjectByReference rhValue);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANNistQualityMetricTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling the local after a successful wrap keeps the finally block from unref'ing the
			// handle that value now holds; if fromHandle throws, the finally block releases the
			// handle instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	// ===========================================================
	// Public fields
	// ===========================================================

	/**
	 * The position of the finger for which the quality metric has been calculated.
	 */
	public BDIFFPPosition position;
	/**
	 * - NFIQ score representing the quality of the minutiae record for a single finger.
	 */
	public byte score;

	// ===========================================================
	// Public constructors
	// ===========================================================

	public ANNISTQualityMetric() {
		this(BDIFFPPosition.UNKNOWN, (byte) 0);
	}

	public ANNISTQualityMetric(BDIFFPPosition position, byte score) {
		super();
		this.position = position;
		// The score is stored as a signed Java byte, so a raw score above 127 reads back negative:
		// (byte) 200 is -56.
		this.score = score;
	}
}
