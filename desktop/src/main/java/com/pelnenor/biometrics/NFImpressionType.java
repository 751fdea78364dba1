/*
 * Maps the impression codes 0, 10 and 11 to constants and back, registers the enum with the native
 * type map when the class loads, and tells palm impressions from plain ones. get looks up a code,
 * and getValue returns it; NFExtractor.extract passes that code to the library.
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

import java.util.Map;

/**
 * How a friction ridge image was taken. The codes are the impression codes of the fingerprint
 * interchange standards.
 */
public enum NFImpressionType implements NEnum {

	LIVE_SCAN_PLAIN(0),
	LIVE_SCAN_PALM(10),
	NON_LIVE_SCAN_PALM(11);

	private static final Map<Integer, NFImpressionType> lookup = NTypes.getEnumMap(NFImpressionType.class);

	static {
		Native.register(NFImpressionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFImpressionTypeTypeOf(rhValue);
			}
		}, NFImpressionType.class);
	}

	private static native int NFImpressionTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFImpressionTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFImpressionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Compares by identity with the two palm constants, so LIVE_SCAN_PLAIN and a null argument
	 * both give false; no code range is tested, as the codes are not contiguous.
	 */
	public static boolean isPalm(NFImpressionType value) {
		return value == LIVE_SCAN_PALM || value == NON_LIVE_SCAN_PALM;
	}

	private final int value;

	private NFImpressionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
