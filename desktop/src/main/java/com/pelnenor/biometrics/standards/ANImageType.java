/*
 * Lists image types as int-coded constants and maps native integer codes back to them. Java builds
 * the enum constants before the static block runs, so getEnumMap can see all of them when it fills
 * lookup, which get(int) then reads. The same block binds the native type query and registers the
 * enum in NTypeMap, and nativeTypeOf returns that native type descriptor as an NType.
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

public enum ANImageType implements NEnum {

	/**
	 * UNSPECIFIED is -1 here while FACE holds 0; codes then run 0 to 25 and jump to 255 for OTHER,
	 * so no constant has a value from 26 to 254.
	 */
	UNSPECIFIED(-1),
    FACE(0),
	SCAR(1),
	MARK(2),
	TATTOO(3),
	FRONTAL_C(4),
	REAR_C(5),
	HEAD(6),
	FRONTAL_N(7),
	REAR_N(8),
	TORSO_BACK(9),
	TORSO_FRONT(10),
	CONDITION(11),
	MISSING(12),
	CHEST(13),
	FEET(14),
	EXTRA_ORAL(15),
	INTRA_ORAL(16),
	LIP(17),
	HANDS_PALM(18),
	HANDS_BACK(19),
	GENITALS(20),
	BUTTOCK(21),
	RIGHT_LEG(22),
	LEFT_LEG(23),
	RIGHT_ARM(24),
	LEFT_ARM(25),
	OTHER(255);

	private static final Map<Integer, ANImageType> lookup;

	// ==============================================
	// Static Initializer
	// ==============================================
	static {
		lookup = NTypes.getEnumMap(ANImageType.class);
		Native.register(ANImageType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() { public int typeOf(HNObjectByReference rhValue) { return ANImageTypeTypeOf(rhValue); } }, ANImageType.class);
	}

	private static native int ANImageTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once the handle is wrapped, the local is cleared so the finally block leaves the
			// handle now owned by the returned NType alone.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANImageType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANImageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
