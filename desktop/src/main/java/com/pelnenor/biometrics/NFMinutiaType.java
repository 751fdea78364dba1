/*
 * Maps each minutia kind to the int code 0 to 3 used by the native library; get turns a code back
 * into its constant through a map built once from every constant's getValue. Loading the enum
 * binds its native type query and registers it with NTypeMap as an enum.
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

public enum NFMinutiaType implements NEnum {

	UNKNOWN(0),
	END(1),
	BIFURCATION(2),
	OTHER(3);

	private static final Map<Integer, NFMinutiaType> lookup = NTypes.getEnumMap(NFMinutiaType.class);

	static {
		Native.register(NFMinutiaType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaTypeTypeOf(rhValue);
			}
		}, NFMinutiaType.class);
	}

	private static native int NFMinutiaTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaTypeTypeOf(rhValue));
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
	 * For example, 2 returns BIFURCATION; the answer for a code outside 0 to 3 is decided by
	 * NTypes.getEnum.
	 */
	public static NFMinutiaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFMinutiaType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
