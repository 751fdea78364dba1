/*
 * Pairs the eye position codes 0, 1 and 2 with enum constants and links the enum to its native
 * type. Loading the class runs the static block, which binds the native method and registers the
 * enum with NTypeMap. get maps an integer back to a constant through lookup.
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

public enum BDIFEyePosition implements NEnum {
	UNKNOWN(0),
	RIGHT(1),
	LEFT(2);

	/**
	 * Enum constants are constructed before the other static fields, so all three of them exist
	 * when this map is built.
	 */
	private static final Map<Integer, BDIFEyePosition> lookup = NTypes.getEnumMap(BDIFEyePosition.class);
	private int value;

	static {
		Native.register(BDIFEyePosition.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifEyePositionTypeOf(rhValue);
			}
		}, BDIFEyePosition.class);
	}

	private native static int BdifEyePositionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifEyePositionTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared once wrapping succeeds, so the finally block releases the handle only if
			// fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFEyePosition get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BDIFEyePosition(int value) {
		this.value = value;
	}

	/**
	 * Returns underlying value of the enum.
	 * @return underlying value of the enum.
	 */
	public int getValue() {
		return value;
	}

}
