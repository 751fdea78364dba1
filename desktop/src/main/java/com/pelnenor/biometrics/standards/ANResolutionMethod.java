/*
 * Holds how a resolution was obtained: the determination kind, a scale length with its units, two
 * points A and B given as X/Y pairs, and a free-text comment. The class is registered with
 * NTypeMap as a structure paired with ANResolutionMethodData, and nativeTypeOf fetches its native
 * type with the same handle pattern as the enum.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANResolutionMethodData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANResolutionMethod {

	private static native int ANResolutionMethodTypeOf(HNObjectByReference rhANResolutionMethod);

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(ANResolutionMethodTypeOf(rhType));
		HNObject hNObject = rhType.getValue();
		try {
			// Clearing hNObject after wrapping hands ownership to the NType so the finally unref
			// skips it; if wrapping throws, the handle is released.
			NType nt = NObject.fromHandle(hNObject, true, true, NType.class);
			hNObject = null;
			return nt;
		} finally {
			NObject.unref(hNObject);
		}
	}

	public ANResolutionDetermination resolutionDetermination;
	public int scaleLength;
	public ANMeasurementUnits scaleUnits;
	public int pointAX;
	public int pointAY;
	public int pointBX;
	public int pointBY;
	public String comment;

	/**
	 * Defaults to STANDARD_FORM, zero scale length, UNSPECIFIED units, all points at 0 and a null
	 * comment.
	 */
	public ANResolutionMethod() {
		this(ANResolutionDetermination.STANDARD_FORM, 0, ANMeasurementUnits.UNSPECIFIED, 0, 0, 0, 0, null);
	}

	public ANResolutionMethod(ANResolutionDetermination resolutionDetermination, int scaleLength, ANMeasurementUnits scaleUnits, int pointAX, int pointAY, int pointBX, int pointBY, String comment) {
		this.resolutionDetermination = resolutionDetermination;
		this.scaleLength = scaleLength;
		this.scaleUnits = scaleUnits;
		this.pointAX = pointAX;
		this.pointAY = pointAY;
		this.pointBX = pointBX;
		this.pointBY = pointBY;
		this.comment = comment;
	}

	static {
		Native.register(ANResolutionMethod.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
            public int typeOf(HNObjectByReference rhValue) {
				return ANResolutionMethodTypeOf(rhValue);
			}
		}, ANResolutionMethod.class, ANResolutionMethodData.class);
	}

}
