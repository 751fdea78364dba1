/*
 * Maps numeric facial feature contour codes to Java constants and back, for values exchanged with
 * the native library. Each constant stores its code, which getValue returns, and get resolves an
 * int through a lookup map built from every constant. The static block binds the native type query
 * and registers the enum with NTypeMap, and nativeTypeOf exposes that type as an NType.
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

public enum ANFeatureContourCode implements NEnum {
	/**
	 * Codes start at 1, not 0, so ordinal() is always one less than the code. EYE_TOP has ordinal
	 * 0 but value 1, and FACE_OUTLINE has ordinal 11 but value 12. No constant has code 0.
	 */
	EYE_TOP(1),
	EYE_BOTTOM(2),
	UPPER_LIP_TOP(3),
	UPPER_LIP_BOTTOM(4),
	LOWER_LIP_TOP(5),
	LOWER_LIP_BOTTOM(6),
	RIGHT_NOSTRIL(7),
	LEFT_NOSTRIL(8),
	LEFT_EYEBROW(9),
	RIGHT_EYEBROW(10),
	CHIN(11),
	FACE_OUTLINE(12);

	/**
	 * Filled from all twelve constants during class initialization, before the static block runs.
	 */
	private static final Map<Integer, ANFeatureContourCode> lookup = NTypes.getEnumMap(ANFeatureContourCode.class);

	static {
		Native.register(ANFeatureContourCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFeatureContourCode.ANFeatureContourCodeTypeOf(rhValue);
			}
		}, ANFeatureContourCode.class);
	}

	private static native int ANFeatureContourCodeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFeatureContourCodeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue after a successful wrap means the finally block gives the handle to
			// unref only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Callers must pass the stored code, not an ordinal. Passing 0 matches no constant here.
	 */
	public static ANFeatureContourCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANFeatureContourCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
