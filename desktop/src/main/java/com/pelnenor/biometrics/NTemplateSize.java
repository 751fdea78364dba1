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
 * Strictness of template size.
 */
public enum NTemplateSize implements NEnum {

	/**
	 * <strong>Compactly sized template.</strong>
	 */
	COMPACT(0),

	/**
	 * <strong>Small sized template.</strong>
	 */
	SMALL(64),

	/**
	 * <strong>Medium sized template.</strong>
	 */
	MEDIUM(128),

	/**
	 * <strong>Large sized template.</strong>
	 */
	LARGE(256);

	static {
		// Binds the native methods and registers this enum so native values map to its constants.
		Native.register(NTemplateSize.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTemplateSizeTypeOf(rhValue);
			}
		}, NTemplateSize.class);
	}

	private static native int NTemplateSizeTypeOf(HNObjectByReference rhValue);

	/**
	 * Returns a native type descriptor for this enumeration type.
	 *
	 * @return A native type descriptor.
	 */
	public static NType nativeTypeOf() {
		// Stays unassigned only if fromHandle throws, and then the exception leaves the method.
		NType type;
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTemplateSizeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			type = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object, so it must not be released here
			hValue = null;
		} finally {
			// Releases the handle only when fromHandle failed, since hValue is set to null once
			// ownership passes.
			NObject.unref(hValue);
		}
		return type;
	}

	/**
	 * Keyed by getValue, so the numbers 0, 64, 128 and 256 must stay distinct for get to resolve
	 * each constant.
	 */
	private static final Map<Integer, NTemplateSize> lookup = NTypes.getEnumMap(NTemplateSize.class);

	/**
	 * Returns an NTemplateSize from specified value.
	 *
	 * @param value A value to be translated.
	 * @return An NTemplateSize
	 */
	public static NTemplateSize get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	/**
	 * The value is the number exchanged with the native library, not the ordinal.
	 */
	NTemplateSize(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
