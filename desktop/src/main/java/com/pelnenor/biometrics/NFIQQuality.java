/*
 * Maps NFIQ quality codes 0 to 5 to constants and back, and registers the enum with the native
 * type map when the class loads. get looks up a code and getValue returns it.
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
 * Fingerprint image quality on the NFIQ scale: 1 is the best quality and 5 the worst; 0 means that
 * it was not computed.
 */
public enum NFIQQuality implements NEnum {

	/**
	 * UNKNOWN has code 0, so picking the better quality as the lower code has to leave it out: a
	 * plain minimum over codes 0, 2 and 4 would give UNKNOWN rather than VERY_GOOD.
	 */
	UNKNOWN(0),
	EXCELLENT(1),
	VERY_GOOD(2),
	GOOD(3),
	FAIR(4),
	POOR(5);

	private static final Map<Integer, NFIQQuality> lookup = NTypes.getEnumMap(NFIQQuality.class);

	static {
		Native.register(NFIQQuality.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFIQQualityTypeOf(rhValue);
			}
		}, NFIQQuality.class);
	}

	private static native int NFIQQualityTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFIQQualityTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFIQQuality get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NFIQQuality(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
