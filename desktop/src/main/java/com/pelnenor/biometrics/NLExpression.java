/*
 * Pairs facial expression codes 0 and 2 with Java constants and registers the enum with NTypeMap
 * when the class loads, using a callback into NLExpressionTypeOf.
 */
package com.pelnenor.biometrics;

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

/**
 * Facial expression, with the codes of the face image standard.
 */
public enum NLExpression implements NEnum {

	UNSPECIFIED(0),
	SMILE(2);

	private static final Map<Integer, NLExpression> lookup = NTypes.getEnumMap(NLExpression.class);

	static {
		// Binding the natives first lets the callback given to NTypeMap call NLExpressionTypeOf.
		Native.register(NLExpression.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLExpressionTypeOf(rhValue);
			}
		}, NLExpression.class);
	}

	private static native int NLExpressionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLExpressionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared so the finally block passes the handle to unref only when fromHandle has
			// thrown.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Looks the code up in the map built from the constants, so only 0 and 2 have entries.
	 */
	public static NLExpression get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NLExpression(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
