/*
 * Enumerates scale unit codes 0 to 2 and resolves raw ints to constants through a map built from
 * all constants during class initialisation. nativeTypeOf checks the native result code, then
 * wraps the returned handle into an NType, releasing the handle only if wrapping does not
 * complete.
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

public enum BDIFScaleUnits implements NEnum {

	NONE(0),
	PIXELS_PER_INCH(1),
	PIXELS_PER_CENTIMETER(2);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifScaleUnitsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			success = true;
			return value;
		} finally {
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Delegates to NTypes.getEnum with the lookup map, which is already filled because class
	 * initialisation completes before this static method can run.
	 */
	public static BDIFScaleUnits get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFScaleUnits(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	private static native int BdifScaleUnitsTypeOf(HNObjectByReference rhValue);

	private static final Map<Integer, BDIFScaleUnits> lookup = NTypes.getEnumMap(BDIFScaleUnits.class);

	static {
		// Static fields and blocks run in textual order after the constants, so lookup is filled
		// before the native registration and the NTypeMap callback below.
		Native.register(BDIFScaleUnits.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifScaleUnitsTypeOf(rhValue);
			}
		}, BDIFScaleUnits.class);
	}
}
