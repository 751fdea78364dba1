/*
 * Maps processing levels of biometric data to integer codes and back. The static block links the
 * enum to its native type object the same way the sibling types do.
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

public enum CBEFFProcessedLevel implements NEnum {

	/**
	 * RAW through SCORE are single bits, but DECISION 0x09 equals SCORE 0x08 plus RAW 0x01, and
	 * BIOGRAPHIC 0x0A equals SCORE plus INTERMEDIATE 0x02. These codes must therefore be treated
	 * as whole values, which is how get looks them up, and not as a mask.
	 */
	NO_INFORMATION_GIVEN(0x00),
	RAW(0x01),
	INTERMEDIATE(0x02),
	PROCESSED(0x04),
	SCORE(0x08),
	DECISION(0x09),
	BIOGRAPHIC(0x0A);

	private static final Map<Integer, CBEFFProcessedLevel> lookup = NTypes.getEnumMap(CBEFFProcessedLevel.class);

	private int value;

	public int getValue() {
		return value;
	}

	private CBEFFProcessedLevel(int value) {
		this.value = value;
	}

	private static native int CbeffProcessedLevelTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffProcessedLevelTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static CBEFFProcessedLevel get(int value) {
		return NTypes.<CBEFFProcessedLevel>getEnum(value, lookup);
	}

	static {
		Native.register(CBEFFProcessedLevel.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffProcessedLevelTypeOf(rhValue);
			}
		}, CBEFFProcessedLevel.class);
	}
}
