/*
 * Maps the int codes of the native modality enumeration to Java constants. Class loading fills a
 * lookup map from the constants and binds the type query to the NBiometrics library. It also
 * registers the enum through NTypeMap.addEnum, so get and getSet can turn native codes back into
 * constants.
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Biometric modalities, one bit each, so that a set fits one int; getSet splits such a mask.
 */
public enum NBiometricType implements NEnum {

	/**
	 * Each modality owns one bit from 0x01 to 0x10. FACE together with FINGER is therefore 0x01 |
	 * 0x02 = 0x03, and all five together make 0x1F.
	 */
	FACE(0x01),
	FINGER(0x02),
	IRIS(0x04),
	PALM(0x08),
	VOICE(0x10);

	/**
	 * Built after the constants exist and before the static block runs, so it holds every
	 * modality.
	 */
	private static final Map<Integer, NBiometricType> lookup = NTypes.getEnumMap(NBiometricType.class);

	static {
		Native.register(NBiometricType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricTypeTypeOf(rhValue);
			}
		}, NBiometricType.class);
	}

	private static native int NBiometricTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The type handle is wrapped as an NType; the local is then nulled so the finally
			// block does not hand that handle to unref.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NBiometricType get(int value) {
		// Takes the code of one modality, such as 0x04 for IRIS.
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NBiometricType> getSet(int value) {
		// Splits a combined code: 0x0A yields FINGER (0x02) and PALM (0x08).
		return NTypes.getEnumSet(value, lookup, NBiometricType.class);
	}

	private final int value;

	/**
	 * Stores the bit code so getValue can give it back for native calls.
	 */
	private NBiometricType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
