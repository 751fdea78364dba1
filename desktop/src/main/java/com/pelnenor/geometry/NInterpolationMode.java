/*
 * Enumerates the interpolation modes, each tied to a fixed native integer (3, 4 or 5). getValue
 * returns that integer, and get maps it back through a lookup table built once by
 * NTypes.getEnumMap. The static block registers the enum's native type query with NTypeMap.
 */
package com.pelnenor.geometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Enumeration of all possible Interpolation modes.
 */
public enum NInterpolationMode implements NEnum {

	/**
	 * Represents bilinear interpolation mode.
	 */
	BILINEAR(3),

	/**
	 * Represents bicubic interpolation mode.
	 */
	BICUBIC(4),

	/**
	 * Represents nearest neighbor interpolation mode.
	 */
	NEAREST_NEIGHBOR(5);

	static {
		Native.register(NInterpolationMode.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NInterpolationModeTypeOf(rhValue);
			}
		}, NInterpolationMode.class);
		// In an enum the constants are created before this block runs, so getEnumMap sees all
		// three; lookup is a blank final, so this is its only assignment and the later declaration
		// does not reset it.
		lookup = NTypes.getEnumMap(NInterpolationMode.class);
	}

	private static native int NInterpolationModeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		NResult.check(NInterpolationModeTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private final int value;
	private static final Map<Integer, NInterpolationMode> lookup;

	private NInterpolationMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Resolution is delegated entirely to NTypes.getEnum with the lookup table, so its handling of
	 * a value outside 3 to 5 lives there.
	 */
	public static NInterpolationMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
