/*
 * Maps lip-print contact line shapes to int codes and back. The constants exist before the static
 * block runs, so lookup holds all four when get(int) reads it. The block also binds the native
 * type query and registers the enum in NTypeMap, and nativeTypeOf wraps the native descriptor as
 * an NType.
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

public enum ANLPContactLine implements NEnum {

	UNSPECIFIED(0),
	LINEAR_CONTACT_LINE(1),
	CURVED_CONTACT_LINE(2),
	/**
	 * Codes are contiguous from 0 to 3 with no OTHER entry, so a code of 4 or more matches no
	 * constant.
	 */
	MIXED_SHAPE_CONTACT_LINE(3);

	private static final Map<Integer, ANLPContactLine> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANLPContactLine.class);
		Native.register(ANLPContactLine.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANLPContactLineTypeOf(rhValue); } }, ANLPContactLine.class);
	}

	private static native int ANLPContactLineTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLPContactLineTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands the handle to the returned NType, so finally releases it
			// only if wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANLPContactLine get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANLPContactLine(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
