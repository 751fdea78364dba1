/*
 * Maps each truncation constant to the int code 0, 1 or 2 that the native library uses. get turns
 * a single code back into its constant, and getSet decodes an int into a set, both through a map
 * built once from every constant's getValue. Loading the enum binds its native type query and
 * registers it with NTypeMap as an enum.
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

import java.util.EnumSet;
import java.util.Map;

public enum NFMinutiaTruncationAlgorithm implements NEnum {

	CONVEX_HULL(0),
	CENTER_OF_MASS(1),
	QUALITY_AND_CENTER_OF_MASS(2);

	/**
	 * Keyed by getValue, so the codes 0, 1 and 2 each lead to one constant; it is built after the
	 * constants exist.
	 */
	private static final Map<Integer, NFMinutiaTruncationAlgorithm> lookup = NTypes.getEnumMap(NFMinutiaTruncationAlgorithm.class);

	static {
		Native.register(NFMinutiaTruncationAlgorithm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaTruncationAlgorithmTypeOf(rhValue);
			}
		}, NFMinutiaTruncationAlgorithm.class);
	}

	private static native int NFMinutiaTruncationAlgorithmTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaTruncationAlgorithmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFMinutiaTruncationAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Uses the same lookup map; how the int's value selects members is decided by
	 * NTypes.getEnumSet.
	 */
	public static EnumSet<NFMinutiaTruncationAlgorithm> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NFMinutiaTruncationAlgorithm.class);
	}

	private int value;

	private NFMinutiaTruncationAlgorithm(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
