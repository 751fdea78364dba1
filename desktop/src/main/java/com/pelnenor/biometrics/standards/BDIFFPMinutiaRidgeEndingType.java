/*
 * Names the two ridge ending conventions with values 0 and 1 and links the enum to its native
 * type. Class loading binds the native method and registers a type callback with NTypeMap.
 * nativeTypeOf returns the native type as an NType, and get converts a stored number back to a
 * constant through lookup.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum BDIFFPMinutiaRidgeEndingType implements NEnum {
	VALLEY_SKELETON_BIFURCATION_POINTS(0),
	RIDGE_SKELETON_END_POINTS(1);

	private static final Map<Integer, BDIFFPMinutiaRidgeEndingType> lookup = NTypes.getEnumMap(BDIFFPMinutiaRidgeEndingType.class);
	private int value;

	static {
		// Must take effect before any call to the native method, which the static initializer
		// ensures because it runs on first use of the class.
		Native.register(BDIFFPMinutiaRidgeEndingType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPMinutiaRidgeEndingTypeTypeOf(rhValue);
			}
		}, BDIFFPMinutiaRidgeEndingType.class);
	}

	private native static int BdifFPMinutiaRidgeEndingTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPMinutiaRidgeEndingTypeTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFFPMinutiaRidgeEndingType get(int value) {
		// Looks up by the declared value, for example 1 for RIDGE_SKELETON_END_POINTS.
		return NTypes.getEnum(value, lookup);
	}

	private BDIFFPMinutiaRidgeEndingType(int value) {
		this.value = value;
	}

	/**
	 * Returns underlying value of the enum.
	 * @return underlying value of the enum.
	 */
	public int getValue() {
		return value;
	}

}
