/*
 * Gives each geographic coordinate system an integer code and registers the enum with the native
 * type map. getValue returns a constant's code, and get maps a code back to its constant through a
 * lookup map that NTypes.getEnumMap builds from the enum class. nativeTypeOf asks the native
 * library for the matching type.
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

/**
 * Specifies the Geographic Coordinate System.
 */
public enum ANGeographicCoordinateSystem implements NEnum {
	/** Unspecified. */
	UNSPECIFIED(0),

	/** Airy. */
	AIRY(1),

	/** Australian National. */
	AUSTRALIAN_NATIONAL(2),

	/** Bessel 1841. */
	BESSEL_1841(3),

	/** Bessel 1841 (Namibia). */
	BESSEL_1841_NAMIBIA(4),

	/** Clarke 1866. */
	CLARKE_1866(5),

	/** Bessel 1880. */
	BESSEL_1880(6),

	/** Everest. */
	EVEREST(7),

	/** Fischer 1960. */
	FISCHER_1960(8),

	/** Fischer 1968. */
	FISCHER_1968(9),

	/** GRS 1967. */
	GRS_1967(10),

	/** Helmert 1906. */
	HELMERT_1906(11),

	/** Hough. */
	HOUGH(12),

	/** International. */
	INTERNATIONAL(13),

	/** Krassovsky. */
	KRASSOVSKY(14),

	/** Modified Airy. */
	MODIFIED_AIRY(15),

	/** Modified Everest. */
	MODIFIED_EVEREST(16),

	/** Modified Fischer 1960. */
	MODIFIED_FISCHER_1960(17),

	/** South American 1969. */
	SOUTH_AMERICAN_1969(18),

	/** WGS 60. */
	WGS_60(19),

	/** WGS 66. */
	WGS_66(20),

	/** WGS 72. */
	WGS_72(21),

	/** WGS 84. */
	WGS_84(22),

	/** Other not specified. */
	OTHER(255);

	/**
	 * Enum constants are built before static fields, so every constant exists when this map is
	 * filled.
	 */
	private static final Map<Integer, ANGeographicCoordinateSystem> lookup = NTypes.getEnumMap(ANGeographicCoordinateSystem.class);

	////// Begin Class mapping
	static {
		// Binds this class's private native methods to the biometrics library; nativeTypeOf needs
		// this binding.
		Native.register(ANGeographicCoordinateSystem.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANGeographicCoordinateSystemTypeOf(rhValue);
			}
		}, ANGeographicCoordinateSystem.class);
	}
	////// End Class mapping

	private static native int ANGeographicCoordinateSystemTypeOf(HNObjectByReference rhValue);

	/**
	 * NResult.check throws if the native call fails; otherwise the handle goes to the returned
	 * NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANGeographicCoordinateSystemTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the handle stops the finally block from releasing it; if fromHandle throws,
			// the handle is still released.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * For example, a code of 22 resolves to WGS_84 through the lookup map.
	 */
	public static ANGeographicCoordinateSystem get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANGeographicCoordinateSystem(int value) {
		this.value = value;
	}

	/**
	 * This code is not the ordinal: OTHER holds 255 while its ordinal is 23.
	 */
	private int value;

	@Override
	public int getValue() {
		return value;
	}
}
