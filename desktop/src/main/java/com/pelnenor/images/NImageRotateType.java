/*
 * Maps clockwise quarter-turn counts 0 to 3 to enum constants and back, and registers the enum's
 * native type with the media library. The native side describes the type; nativeTypeOf wraps that
 * description as an NType.
 */
package com.pelnenor.images;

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
 * Clockwise quarter turns: the value is the number of turns (0 to 3). NImageRotateFlipType
 * minimizes 180 and 270 to a flip plus NONE or 90.
 */
public enum NImageRotateType implements NEnum {

	ROTATE_NONE(0),
	ROTATE_90(1),
	ROTATE_180(2),
	ROTATE_270(3);

	/**
	 * Built from the constants, which already exist when this initializer runs; get reads it, so a
	 * code of 2 gives ROTATE_180.
	 */
	private static final Map<Integer, NImageRotateType> lookup = NTypes.getEnumMap(NImageRotateType.class);

	static {
		Native.register(NImageRotateType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageRotateTypeTypeOf(rhValue);
			}
		}, NImageRotateType.class);
	}

	private static native int NImageRotateTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageRotateTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared after a successful wrap, so the finally passes null to unref; the handle
			// goes to unref only when fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * NImageRotateFlipType masks its code with 0x03 before calling this, so from there the
	 * argument is always 0 to 3.
	 */
	public static NImageRotateType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NImageRotateType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
