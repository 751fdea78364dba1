/*
 * Maps measurement unit codes to enum constants and back. Java builds the constants before the
 * static block, so lookup holds all four when get(int) reads it; the block also binds the native
 * type query and registers the enum in NTypeMap. nativeTypeOf wraps the checked native descriptor
 * as an NType.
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

public enum ANMeasurementUnits implements NEnum {

	UNSPECIFIED(0),
	INCHES(1),
	MILLIMETERS(2),
	/**
	 * In numbers, 3 equals INCHES plus MILLIMETERS, 1 plus 2; codes are contiguous from 0 to 3, so
	 * get(4) has no entry to find.
	 */
	INCHES_AND_MILLIMETERS(3);

	private static final Map<Integer, ANMeasurementUnits> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANMeasurementUnits.class);
		Native.register(ANMeasurementUnits.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANMeasurementUnitsTypeOf(rhValue); } }, ANMeasurementUnits.class);
	}

	private static native int ANMeasurementUnitsTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANMeasurementUnitsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			// Clearing the local hands the handle to the returned NType; the finally block
			// releases it only when wrapping failed.
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANMeasurementUnits get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANMeasurementUnits(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
