/*
 * Pairs the single template size, 256, with its native integer and registers the enum with
 * NTypeMap when the class loads. get maps a native integer back to a constant through lookup, and
 * nativeTypeOf asks the native library for the enum's type object.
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
 * Size of the face templates that NLExtractor makes, with the value of the matching NTemplateSize.
 */
@Deprecated
public enum NLETemplateSize implements NEnum {

	LARGE(256);

	/**
	 * Filled after the constants exist, since a Java enum initializes its constants before its
	 * other static fields.
	 */
	private static final Map<Integer, NLETemplateSize> lookup = NTypes.getEnumMap(NLETemplateSize.class);

	static {
		Native.register(NLETemplateSize.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLETemplateSizeTypeOf(rhValue);
			}
		}, NLETemplateSize.class);
	}

	private static native int NLETemplateSizeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLETemplateSizeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared once wrapped, so the finally block hands the handle to unref only when
			// fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NLETemplateSize get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NLETemplateSize(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
