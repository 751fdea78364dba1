/*
 * Holds one feature point in four public fields that callers may change, and at class load
 * registers the class with NTypeMap as a structure paired with NLFeaturePointData.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NLFeaturePointData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A facial feature point: its code, its position in pixels and the confidence of its detection.
 */
public final class NLFeaturePoint {

	static {
		// Bound before the callback can call NLFeaturePointTypeOf.
		Native.register(NLFeaturePoint.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLFeaturePointTypeOf(rhValue);
			}
		}, NLFeaturePoint.class, NLFeaturePointData.class);
	}

	private static native int NLFeaturePointTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLFeaturePointTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once wrapped the local is cleared, so unref in the finally block gets the handle
			// only if fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public short code;
	public short x;
	public short y;
	/**
	 * 0 to 100; -1 and -2 are kept as markers.
	 */
	public byte confidence;

	/**
	 * Stores the values as given, without checking confidence against its 0 to 100 range or
	 * checking the coordinates.
	 */
	public NLFeaturePoint(short code, short x, short y, byte confidence) {
		this.code = code;
		this.x = x;
		this.y = y;
		this.confidence = confidence;
	}
}
