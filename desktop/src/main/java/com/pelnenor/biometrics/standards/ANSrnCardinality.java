/*
 * Lists four cardinality codes, with 0 meaning unspecified, and converts between constants and
 * their int codes. Class loading builds the code-to-constant map, binds the native method and
 * registers the enum with NTypeMap. get turns an int into a constant through the map, getValue
 * gives the code back, and nativeTypeOf returns the native type as an NType.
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

public enum ANSrnCardinality implements NEnum {
	UNSPECIFIED(0),
	ONE_TO_ONE(1),
	ONE_TO_MANY(2),
	MANY_TO_MANY(3);
	private static final Map<Integer, ANSrnCardinality> lookup = NTypes.getEnumMap(ANSrnCardinality.class);
	static {
		Native.register(ANSrnCardinality.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSrnCardinalityTypeOf(rhValue);
			}
		}, ANSrnCardinality.class);
	}

	private static native int ANSrnCardinalityTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANSrnCardinalityTypeOf(rhValue));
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
	 * Example: get(2) looks up 2 in the map and yields ONE_TO_MANY, so get(ONE_TO_MANY.getValue())
	 * returns the same constant.
	 */
	public static ANSrnCardinality get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANSrnCardinality(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
