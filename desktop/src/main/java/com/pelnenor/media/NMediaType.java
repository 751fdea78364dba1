/*
 * Kinds of media as bit flags, each constant's value being one bit. getSet reads an int mask into
 * an EnumSet, and NMediaReader packs an EnumSet into such a mask with NTypes.getValue before
 * calling the native side. The static block registers the native type lookup with NTypeMap.
 */
package com.pelnenor.media;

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
 * Kinds of media, as flags so that a set of them fits one int.
 */
public enum NMediaType implements NEnum {

	/**
	 * AUDIO holds the lowest bit, so a mask of 0x01 stands for the set holding just AUDIO.
	 */
	AUDIO(0x01);

	/**
	 * Built after the constants exist; get and getSet both read it.
	 */
	private static final Map<Integer, NMediaType> lookup = NTypes.getEnumMap(NMediaType.class);

	static {
		Native.register(NMediaType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaTypeTypeOf(rhValue);
			}
		}, NMediaType.class);
	}

	private static native int NMediaTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NMediaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NMediaType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NMediaType.class);
	}

	private final int value;

	private NMediaType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
