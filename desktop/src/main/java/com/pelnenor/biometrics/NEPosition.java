/*
 * Maps the native eye position codes 0 to 2 to constants and back, and registers the enum with the
 * native type map when the class loads. get turns a code into a constant through a lookup built
 * from the constants, getValue gives the code back for native calls, and nativeTypeOf fetches the
 * native type object that describes this enum.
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
 * Eye of an iris sample, with the eye codes of the iris image standard.
 */
public enum NEPosition implements NEnum {

	UNKNOWN(0),
	RIGHT(1),
	LEFT(2);

	private static final Map<Integer, NEPosition> lookup = NTypes.getEnumMap(NEPosition.class);

	static {
		// Binds the native methods declared here to the biometrics library; this has to run before
		// nativeTypeOf or the type map callback below calls NEPositionTypeOf.
		Native.register(NEPosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NEPositionTypeOf(rhValue);
			}
		}, NEPosition.class);
	}

	private static native int NEPositionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NEPositionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NEPosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NEPosition(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
