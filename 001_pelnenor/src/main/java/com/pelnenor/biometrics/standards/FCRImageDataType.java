package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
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
 *  The image data type enumeration.
 */
public enum FCRImageDataType implements NEnum {

	/**
	 * These numbers are the native codes that get(int) maps back to constants.
	 */
	JPEG(0),

	JPEG_2000(1);

	private int value;

	public int getValue() {
		return value;
	}

	private static native int FcrImageDataTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FcrImageDataTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object; skip the unref below.
			hValue = null;
			return value;
		} finally {
			// The handle is still set here only if fromHandle threw, so the reference from
			// FcrImageDataTypeTypeOf is released rather than leaked.
			NObject.unref(hValue);
		}
	}

	private static final Map<Integer, FCRImageDataType> lookup = NTypes.getEnumMap(FCRImageDataType.class);

	static {
		// Binds this class's native methods to the biometrics library; this must run before
		// FcrImageDataTypeTypeOf is first called, including through nativeTypeOf or the callback
		// below.
		Native.register(FCRImageDataType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return FcrImageDataTypeTypeOf(rhValue);
			}
		}, FCRImageDataType.class);
	}

	/**
	 *  Gets {@link FCRImageDataType} specified by value.
	 *
	 *  @param value The value of the type.
	 *  @return Enumeration value corresponding to {@code value}.
	 */
	public static FCRImageDataType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private FCRImageDataType(int value) {
		this.value = value;
	}
}
