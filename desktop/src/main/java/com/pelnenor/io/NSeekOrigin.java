package com.pelnenor.io;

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
 * The point a stream seek offset is measured from.
 */
public enum NSeekOrigin implements NEnum {

	/**
	 * From the start of the stream.
	 */
	BEGIN(0),

	/**
	 * From the current position.
	 */
	CURRENT(1),

	/**
	 * From the end of the stream.
	 */
	END(2);

	static {
		Native.register(NSeekOrigin.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSeekOriginTypeOf(rhValue);
			}
		}, NSeekOrigin.class);
		lookup = NTypes.getEnumMap(NSeekOrigin.class);
	}

	private static native int NSeekOriginTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSeekOriginTypeOf(rhValue));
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
	 * The native code of the constant, not its ordinal.
	 */
	private final int value;
	private static final Map<Integer, NSeekOrigin> lookup;

	private NSeekOrigin(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NSeekOrigin get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
