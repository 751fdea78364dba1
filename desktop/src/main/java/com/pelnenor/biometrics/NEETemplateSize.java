/*
 * Binds the native biometric library to a two-constant enum of template sizes, each carrying an
 * integer value, and exposes the native type for it. The static initializer registers the native
 * method and hands NTypeMap a typeOf callback, while get resolves integers through a lookup map.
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
 * Defining size of extracting template.
 */
public enum NEETemplateSize implements NEnum {

	/**
	 * Uses the no-argument constructor, so its value is its ordinal, 0.
	 */
	COMPACT,

	/**
	 * The explicit value 128 replaces its ordinal, 1.
	 */
	NORMAL(128);

	private static native int NeeTemplateSizeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NeeTemplateSizeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private int value;

	private static final Map<Integer, NEETemplateSize> lookup = NTypes.getEnumMap(NEETemplateSize.class);

	public static NEETemplateSize get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private NEETemplateSize(int value) {
		this.value = value;
	}

	private NEETemplateSize() {
		this.value = ordinal();
	}

	public int getValue() {
		return value;
	}

	static {
		Native.register(NEETemplateSize.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NeeTemplateSizeTypeOf(rhValue);
			}
		}, NEETemplateSize.class);
	}
}
