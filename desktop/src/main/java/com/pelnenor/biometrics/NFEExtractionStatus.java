/*
 * Maps the status codes that NFExtractor.extract receives to constants and back, and registers the
 * enum with the native type map when the class loads. The codes start at 1, so no constant has
 * code 0; get looks a code up in a map built from the constants, and getValue returns it.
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
 * Result of an NFExtractor extraction. TOO_FEW_MINUTIAE and QUALITY_CHECK_FAILED follow the
 * extractor's minimal minutia count and quality threshold.
 */
@Deprecated
public enum NFEExtractionStatus implements NEnum {

	TEMPLATE_CREATED(1),
	TOO_FEW_MINUTIAE(2),
	QUALITY_CHECK_FAILED(3);

	/**
	 * Built after the constants exist and before the static block runs.
	 */
	private static final Map<Integer, NFEExtractionStatus> lookup = NTypes.getEnumMap(NFEExtractionStatus.class);

	static {
		Native.register(NFEExtractionStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NFEExtractionStatusTypeOf(rhValue);
			}
		}, NFEExtractionStatus.class);
	}

	private static native int NFEExtractionStatusTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFEExtractionStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// Once fromHandle has wrapped the handle, hValue is null, so the finally block
		// unreferences the handle itself only when fromHandle throws.
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NFEExtractionStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NFEExtractionStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
