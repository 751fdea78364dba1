/*
 * Maps the two integrity options to integer codes and back. The static block links the enum to its
 * native type object through JNA registration and NTypeMap.addEnum.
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

public enum CBEFFIntegrityOptions implements NEnum {

	/**
	 * Codes start at 0 and are not bit flags. MAC is 0, so in a mask it could not be told apart
	 * from an empty one; codes are matched as whole values by get.
	 */
	MAC(0),
	SIGNED(1);

	private static final Map<Integer, CBEFFIntegrityOptions> lookup = NTypes.getEnumMap(CBEFFIntegrityOptions.class);

	private int value;

	public int getValue() {
		return value;
	}

	private CBEFFIntegrityOptions(int value) {
		this.value = value;
	}

	private static native int CbeffIntegrityOptionsTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(CbeffIntegrityOptionsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Looks the code up in the map built from the two constants; for example, get(1) returns
	 * SIGNED.
	 */
	public static CBEFFIntegrityOptions get(int value) {
		return NTypes.<CBEFFIntegrityOptions>getEnum(value, lookup);
	}

	static {
		Native.register(CBEFFIntegrityOptions.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return CbeffIntegrityOptionsTypeOf(rhValue);
			}
		}, CBEFFIntegrityOptions.class);
	}
}
