/*
 * Gives the annotation codes 0 and 1 enum constants and connects the enum to its native type.
 * Loading the class binds the native type query and registers the enum with NTypeMap. nativeTypeOf
 * returns the described type as an NType, and get turns a stored number into a constant.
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

public enum BDIFFPAnnotationCode implements NEnum {
	AMPUTATED_FINGER(0),
	UNUSABLE_IMAGE(1);

	/**
	 * Built only after both constants exist, because enum constants are initialized ahead of the
	 * other static fields.
	 */
	private static final Map<Integer, BDIFFPAnnotationCode> lookup = NTypes.getEnumMap(BDIFFPAnnotationCode.class);
	private int value;

	static {
		Native.register(BDIFFPAnnotationCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPAnnotationCodeTypeOf(rhValue);
			}
		}, BDIFFPAnnotationCode.class);
	}

	private native static int BdifFPAnnotationCodeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPAnnotationCodeTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulled after wrapping succeeds, so the finally block releases the handle only on
			// failure.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFFPAnnotationCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BDIFFPAnnotationCode(int value) {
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
