/*
 * Deprecated wrapper that maps the native ridge-count setting to Java constants and back. Each
 * constant carries its native integer, and get turns an integer into a constant through a map
 * built once from the constants. nativeTypeOf asks the native library for the matching type
 * descriptor. The static block binds the class's native method through JNA and registers the enum
 * with NTypeMap.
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
 * Which ridge counts between minutiae NFExtractor puts in a record: none, or those to the four or
 * the eight nearest neighbours.
 */
@Deprecated
public enum NFRidgeCountsType implements NEnum {

	NONE(0),
	FOUR_NEIGHBORS(1),
	EIGHT_NEIGHBORS(2);

	/**
	 * Built during class initialization after the constants exist and before the static block
	 * below runs, so get can use it from the first call.
	 */
	private static final Map<Integer, NFRidgeCountsType> lookup = NTypes.getEnumMap(NFRidgeCountsType.class);

	static {
		Native.register(NFRidgeCountsType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFRidgeCountsTypeTypeOf(rhValue);
			}
		}, NFRidgeCountsType.class);
	}

	private static native int NFRidgeCountsTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFRidgeCountsTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFRidgeCountsType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NFRidgeCountsType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
