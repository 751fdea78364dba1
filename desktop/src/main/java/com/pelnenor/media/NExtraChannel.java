/*
 * Maps the extra channel values of the native media library onto Java constants. get turns a
 * native int into its constant through a map built from the constants, and getValue goes the other
 * way. The static block registers the native type lookup with NTypeMap.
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

import java.util.Map;

/**
 * A channel a pixel format carries besides its colour: none, or alpha (opacity).
 */
public enum NExtraChannel implements NEnum {

	NONE(0),
	ALPHA(1);

	/**
	 * Java creates the enum constants before this field's initializer runs, so the map is built
	 * with both of them already present.
	 */
	private static final Map<Integer, NExtraChannel> lookup = NTypes.getEnumMap(NExtraChannel.class);

	static {
		Native.register(NExtraChannel.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NExtraChannelTypeOf(rhValue);
			}
		}, NExtraChannel.class);
	}

	private static native int NExtraChannelTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NExtraChannelTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Looks value up in lookup, so get(1) gives ALPHA and get(0) gives NONE.
	 */
	public static NExtraChannel get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NExtraChannel(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
