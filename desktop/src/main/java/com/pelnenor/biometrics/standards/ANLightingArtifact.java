/*
 * Maps lighting artifact codes to enum constants and back. The constants exist before the static
 * block, so getEnumMap sees all three when it builds lookup; the block then binds the native type
 * query and registers the enum in NTypeMap. nativeTypeOf returns the native descriptor wrapped as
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

public enum ANLightingArtifact implements NEnum {

	/**
	 * No constant uses 0 or means unspecified; the codes are exactly 1, 2 and 3, so get(0) has no
	 * entry to find.
	 */
	FACE_SHADOWS(1),
	HOT_SPOTS(2),
	REFLECTIONS_FROM_EYE_GLASSES(3);

	private static final Map<Integer, ANLightingArtifact> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANLightingArtifact.class);
		Native.register(ANLightingArtifact.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANLightingArtifactTypeOf(rhValue); } }, ANLightingArtifact.class);
	}

	private static native int ANLightingArtifactTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANLightingArtifactTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands the handle to the returned NType; finally releases it only
			// if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANLightingArtifact get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANLightingArtifact(int value) {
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
