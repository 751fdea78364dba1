/*
 * Maps each ordering constant to the int code the native library uses; get turns a code back into
 * its constant through a map built once from every constant's getValue. Loading the enum binds its
 * native type query and registers it with NTypeMap as an enum.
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

public enum NFMinutiaOrder implements NEnum {

	NONE(0x0),
	CARTESIAN_XY_ASCENDING(0x5),
	CARTESIAN_XY_DESCENDING(0x6),
	CARTESIAN_YX_ASCENDING(0x9),
	CARTESIAN_YX_DESCENDING(0xA),
	ANGLE_ASCENDING(0xD),
	ANGLE_DESCENDING(0xE),
	POLAR_ASCENDING(0x11),
	POLAR_DESCENDING(0x12),
	QUALITY_ASCENDING(0x01000001),
	QUALITY_DESCENDING(0x01000002),
	/**
	 * 0x80000000 exceeds the positive int range, so the stored value is Integer.MIN_VALUE
	 * (-2147483648), and get must be given that negative number to return MATCHING.
	 */
	MATCHING(0x80000000);

	/**
	 * Built after all constants exist, because Java initializes enum constants before the other
	 * static fields.
	 */
	private static final Map<Integer, NFMinutiaOrder> lookup = NTypes.getEnumMap(NFMinutiaOrder.class);

	static {
		Native.register(NFMinutiaOrder.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFMinutiaOrderTypeOf(rhValue);
			}
		}, NFMinutiaOrder.class);
	}

	private static native int NFMinutiaOrderTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFMinutiaOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFMinutiaOrder get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NFMinutiaOrder(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
