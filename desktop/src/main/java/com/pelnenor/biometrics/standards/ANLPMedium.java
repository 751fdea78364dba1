/*
 * Maps lip-print medium codes to enum constants and back through getValue and get(int). The static
 * block fills lookup, binds the native type query, and registers the enum in NTypeMap.
 * nativeTypeOf checks the native status and then wraps the returned handle.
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

public enum ANLPMedium implements NEnum {

	UNSPECIFIED(0),
	LIPSTICK(1),
	MOISTURE(2),
	FOOD_RESIDUE(3),
	/**
	 * OTHER is 9, not 4, so the codes 4 to 8 match no constant; for example, get(5) has no entry
	 * to find in lookup.
	 */
	OTHER(9);

	private static final Map<Integer, ANLPMedium> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANLPMedium.class);
		Native.register(ANLPMedium.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANLPMediumTypeOf(rhValue); } }, ANLPMedium.class);
	}

	private static native int ANLPMediumTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLPMediumTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// On success the NType owns the handle, so the local is cleared to keep the finally
			// block from releasing it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANLPMedium get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANLPMedium(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
