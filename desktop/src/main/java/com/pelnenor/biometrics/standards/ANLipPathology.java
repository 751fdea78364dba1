/*
 * Maps lip pathology codes to enum constants and back. The static block fills lookup from the
 * constants, binds the native type query, and registers the enum in NTypeMap; get(int) reads
 * lookup, and nativeTypeOf checks the native status before wrapping the returned handle as an
 * NType.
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

public enum ANLipPathology implements NEnum {

	UNSPECIFIED(0),
	/**
	 * Every code after UNSPECIFIED is a distinct power of two, doubling from 1 up to 65536, so a
	 * sum such as SCARS plus MOLE, 2 plus 32 = 34, equals no single constant.
	 */
	HERPETIC_LESIONS(1),
	SCARS(2),
	SEVERE_CRACKING(4),
	BLOOD_VARICOSITIES(8),
	INTENSE_WHIRLS(16),
	MOLE(32),
	CUTS_AND_SCABS(64),
	CLEFT_LIP_UNILATERAL_INCOMPLETE_LEFT(128),
	CLEFT_LIP_UNILATERAL_INCOMPLETE_RIGHT(256),
	CLEFT_LIP_UNILATERAL_COMPLETE_LEFT(512),
	CLEFT_LIP_UNILATERAL_COMPLETE_RIGHT(1024),
	CLEFT_LIP_BILATERAL_INCOMPLETE(2048),
	CLEFT_LIP_BILATERAL_COMPLETE(4096),
	PIERCING_UPPER_LIP(8192),
	PIERCING_LOWER_LIP(16384),
	TATTOO_UPPER_LIP(32768),
	TATTOO_LOWER_LIP(65536),
	/**
	 * OTHER is 8388608, which is 2 to the power 23, leaving a gap after TATTOO_LOWER_LIP at 2 to
	 * the power 16.
	 */
	OTHER(8388608);

	private static final Map<Integer, ANLipPathology> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANLipPathology.class);
		Native.register(ANLipPathology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANLipPathologyTypeOf(rhValue); } }, ANLipPathology.class);
	}

	private static native int ANLipPathologyTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLipPathologyTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once wrapped, the handle belongs to the NType, so the local is cleared to keep the
			// finally block from releasing it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANLipPathology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANLipPathology(int value) {
		this.value = value;
	}

	/**
	 * Gives a value of enum.
	 *
	 * @return Enum value.
	 */
	public int getValue() {
		return value;
	}
}
