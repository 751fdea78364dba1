/*
 * Maps the two flip flags to their native bit values and back through a map built from the
 * constants, and registers the native enum type with the type map when the class initialises. get
 * reads one flag; getSet reads a combined value.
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

import java.util.EnumSet;
import java.util.Map;

/**
 * Flip flags. The bits sit above the two rotation bits, so a transform code (see
 * NImageRotateFlipType) holds both: FLIP_X mirrors left to right, FLIP_Y top to bottom.
 */
public enum NImageFlipType implements NEnum {

	FLIP_X(0x04),
	/**
	 * Both flips together make 0x04 | 0x08 = 0x0C; adding a rotation code of 1 in the low two bits
	 * gives 0x0D.
	 */
	FLIP_Y(0x08);

	/**
	 * Declared before the static block, so it is built before the type registration runs; the
	 * constants already exist by then.
	 */
	private static final Map<Integer, NImageFlipType> lookup = NTypes.getEnumMap(NImageFlipType.class);

	static {
		Native.register(NImageFlipType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageFlipTypeTypeOf(rhValue);
			}
		}, NImageFlipType.class);
	}

	private static native int NImageFlipTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageFlipTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NImageFlipType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NImageFlipType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NImageFlipType.class);
	}

	private final int value;

	private NImageFlipType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
