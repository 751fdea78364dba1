/*
 * Defines feature-handling options as an enum whose constants carry distinct power-of-two values,
 * so several can share one int mask. Class loading builds the value lookup, binds the native type
 * query to the native library and registers the enum with the type map, so nativeTypeOf, get and
 * getSet rely on that setup.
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

public enum FMCFeatureHandling implements NEnum {
	RIDGE_COUNTS(1),
	CORE_POINTS(2),
	DELTA_POINTS(4),
	CELL_QUALITY(8);

	private static final Map<Integer, FMCFeatureHandling> lookup;

	static {
		lookup = NTypes.getEnumMap(FMCFeatureHandling.class);
		Native.register(FMCFeatureHandling.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmcFeatureHandlingTypeOf(rhValue);
			}
		}, FMCFeatureHandling.class);
	}

	private static native int FmcFeatureHandlingTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing native result throws here, before the handle is read.
		NResult.check(FmcFeatureHandlingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands ownership to the wrapper; if wrapping throws, finally
			// releases the handle instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static FMCFeatureHandling get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * For example, 5 is the mask 1 | 4, matching RIDGE_COUNTS and DELTA_POINTS.
	 */
	public static EnumSet<FMCFeatureHandling> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, FMCFeatureHandling.class);
	}

	private int value;

	private FMCFeatureHandling(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
