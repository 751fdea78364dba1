/*
 * Maps numeric face-position codes to Java constants and back, for values exchanged with the
 * native library. Each constant stores its code, which getValue returns, and get resolves an int
 * through a lookup map built from every constant. The static block binds the native type query and
 * registers the enum with NTypeMap, and nativeTypeOf exposes that type as an NType.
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

public enum ANFacePosition implements NEnum {
	/**
	 * The codes here run 0 to 5 in declaration order, so ordinal() happens to equal the code.
	 * Inserting or reordering constants would break that match, so conversions should still use
	 * getValue and get.
	 */
	UNSPECIFIED(0),
	HEAD_AND_SHOULDERS(1),
	HEAD(2),
	FACE(3),
	NON_FRONTAL_HEAD(4),
	PARTIAL_FACE(5);

	private static final Map<Integer, ANFacePosition> lookup = NTypes.getEnumMap(ANFacePosition.class);

	static {
		Native.register(ANFacePosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFacePosition.ANFacePositionTypeOf(rhValue);
			}
		}, ANFacePosition.class);
	}

	private static native int ANFacePositionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFacePositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// hValue is cleared once the wrap succeeds, so the finally block passes the handle to
			// unref only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANFacePosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANFacePosition(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
