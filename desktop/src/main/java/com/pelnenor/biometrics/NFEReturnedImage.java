/*
 * Maps the codes of NFExtractor's returned image parameter to constants and back, and registers
 * the enum with the native type map when the class loads. get turns a code read from that
 * parameter into a constant, as NFExtractor.getReturnedImage does, and getValue gives the code
 * back.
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
 * Which image NFExtractor returns along with the record: none, or the binarized image.
 */
@Deprecated
public enum NFEReturnedImage implements NEnum {

	NONE(0),
	BINARIZED(1);

	/**
	 * Built from the two constants, codes 0 and 1; get looks codes up here.
	 */
	private static final Map<Integer, NFEReturnedImage> lookup = NTypes.getEnumMap(NFEReturnedImage.class);

	static {
		// Must run before NFEReturnedImageTypeOf is called, whether by nativeTypeOf or by the type
		// map callback below.
		Native.register(NFEReturnedImage.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFEReturnedImageTypeOf(rhValue);
			}
		}, NFEReturnedImage.class);
	}

	private static native int NFEReturnedImageTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFEReturnedImageTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFEReturnedImage get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NFEReturnedImage(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
