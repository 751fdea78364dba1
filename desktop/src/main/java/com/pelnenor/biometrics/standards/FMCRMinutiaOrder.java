/*
 * Maps the native minutia-order flags to Java constants, with get for one value and getSet for a
 * combined int. The static block binds the native type-of function and registers the enum with
 * NTypeMap. nativeTypeOf wraps the native type descriptor as an NType.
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

public enum FMCRMinutiaOrder implements NEnum {

	/**
	 * NONE is 0x00, so it adds no bit when flags are ORed together.
	 */
	NONE(0x00),
	ASCENDING(0x01),
	DESCENDING(0x02),
	CARTESIAN_XY(0x04),
	CARTESIAN_YX(0x08),
	/**
	 * ANGLE's 0x0C equals CARTESIAN_XY | CARTESIAN_YX (0x04 | 0x08). It is the only value in this
	 * enum that spans two bits.
	 */
	ANGLE(0x0C),
	POLAR(0x10),
	X_OR_Y_COORDINATE_EXTENTION(0x20);

	/**
	 * Built after all eight constants exist, because Java initializes enum constants first.
	 */
	private static final Map<Integer, FMCRMinutiaOrder> LOOKUP = NTypes.getEnumMap(FMCRMinutiaOrder.class);

	static {
		Native.register(FMCRMinutiaOrder.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@SuppressWarnings("synthetic-access")
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FmcrMinutiaOrderTypeOf(rhValue);
			}
		}, FMCRMinutiaOrder.class);
	}

	private static native int FmcrMinutiaOrderTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FmcrMinutiaOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue leaves the handle with the returned NType. The finally block's unref
			// gets it only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static FMCRMinutiaOrder get(int value) {
		return NTypes.getEnum(value, LOOKUP);
	}

	public static EnumSet<FMCRMinutiaOrder> getSet(int value) {
		return NTypes.getEnumSet(value, LOOKUP, FMCRMinutiaOrder.class);
	}

	private final int value;

	FMCRMinutiaOrder(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
