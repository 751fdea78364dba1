/*
 * Maps numeric capture-technology codes to Java constants and back, for values exchanged with the
 * native library. Each constant stores its code, which getValue returns. get resolves an int
 * through the lookup map built from every constant. The static block binds the native type query
 * and registers the enum with NTypeMap, and nativeTypeOf exposes that native type as an NType.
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

public enum ANFRCaptureTechnology implements NEnum {
	UNKNOWN(0),
	OTHER(1),
	SCANNER_INK_ON_PAPER(2),
	OPTICAL_TIR_BRIGHT_FIELD(3),
	OPTICAL_TIR_DARK_FIELD(4),
	OPTICAL_DIRECT_IMAGING_NATIVE(5),
	OPTICAL_DIRECT_IMAGING_LOW_FREQUENCY(6),
	IMAGING_3D_HIGH_FREQUENCY(7),
	/**
	 * The codes are not contiguous, with 8 unused and UNSPECIFIED at 255, so ordinal() differs
	 * from the code: CAPACITIVE has ordinal 8 but value 9, and UNSPECIFIED has ordinal 22 but
	 * value 255.
	 */
	CAPACITIVE(9),
	CAPACITIVE_RF(10),
	OPTICAL_DIRECT_IMAGING_ELECTRO_LUMINESCENT(11),
	REFLECTED_ULTRASONIC_IMAGE(12),
	ULTRASONIC_IMPEDIOGRAPHY(13),
	THERMAL_IMAGING(14),
	DIRECT_PRESSURE_SENSITIVE(15),
	INDIRECT_PRESSURE(16),
	LIVE_TAPE(17),
	LATENT_IMPRESSION(18),
	LATENT_PHOTO(19),
	LATENT_MOLDED_IMPRESSION(20),
	LATENT_TRACING(21),
	LATENT_LIFT(22),
	UNSPECIFIED(255);

	/**
	 * Built once from all constants during class initialization, before the static block below
	 * runs.
	 */
	private static final Map<Integer, ANFRCaptureTechnology> lookup = NTypes.getEnumMap(ANFRCaptureTechnology.class);

	static {
		Native.register(ANFRCaptureTechnology.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANFRCaptureTechnology.ANFRCaptureTechnologyTypeOf(rhValue);
			}
		}, ANFRCaptureTechnology.class);
	}

	private static native int ANFRCaptureTechnologyTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFRCaptureTechnologyTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue after the wrap succeeds means the finally block gives the handle to
			// unref only when fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Conversions must go through getValue and get, never through ordinal() or values()[n],
	 * because of the gaps in the codes.
	 */
	public static ANFRCaptureTechnology get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private ANFRCaptureTechnology(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
