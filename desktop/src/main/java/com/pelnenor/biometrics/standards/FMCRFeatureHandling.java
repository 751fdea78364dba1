/*
 * Maps each native feature-handling flag to a Java constant. get converts a single value and
 * getSet converts a combined int. The static block binds the native type-of function and registers
 * the enum with NTypeMap. nativeTypeOf asks that function for the native type descriptor and wraps
 * it as an NType.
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

import java.util.EnumSet;
import java.util.Map;

public enum FMCRFeatureHandling implements NEnum {

	/**
	 * Each value is a distinct single bit, so the flags combine by OR. For example, RIDGE_COUNTS
	 * with DELTA_POINTS is 0x01 | 0x04 = 0x05.
	 */
	RIDGE_COUNTS(0x01),
	CORE_POINTS(0x02),
	DELTA_POINTS(0x04),
	CELL_QUALITY(0x08);

	/**
	 * Java initializes enum constants before this field, so getEnumMap sees all four of them.
	 */
	private static final Map<Integer, FMCRFeatureHandling> LOOKUP = NTypes.getEnumMap(FMCRFeatureHandling.class);

	static {
		Native.register(FMCRFeatureHandling.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@SuppressWarnings("synthetic-access")
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmcrFeatureHandlingTypeOf(rhValue);
			}
		}, FMCRFeatureHandling.class);
	}

	private static native int FmcrFeatureHandlingTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcrFeatureHandlingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue passes ownership to the returned NType. The finally block's unref
			// then gets the handle only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static FMCRFeatureHandling get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	public static EnumSet<FMCRFeatureHandling> getSet(int value) {
		return NTypes.getEnumSet(value, LOOKUP, FMCRFeatureHandling.class);
	}

	private final int value;

	FMCRFeatureHandling(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
