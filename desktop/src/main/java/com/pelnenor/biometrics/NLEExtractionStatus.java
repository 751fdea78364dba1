/*
 * Deprecated mapping between the native extraction-result codes of NLExtractor and Java constants.
 * get looks an integer up in a map built from the constants, getValue returns the code, and
 * nativeTypeOf fetches the native type descriptor. In the static block, JNA binds the native
 * method and NTypeMap registers the enum.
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
 * Result of an NLExtractor extraction. NONE means that a streamed extraction needs more frames.
 */
@Deprecated
public enum NLEExtractionStatus implements NEnum {

	NONE(0),
	/**
	 * Codes run from 0 to 8 without gaps, one per constant.
	 */
	TEMPLATE_CREATED(1),
	FACE_NOT_DETECTED(2),
	EYES_NOT_DETECTED(3),
	FACE_TOO_CLOSE_TO_IMAGE_BORDER(4),
	QUALITY_CHECK_GRAYSCALE_DENSITY_FAILED(5),
	QUALITY_CHECK_EXPLOSURE_FAILED(6),
	QUALITY_CHECK_SHARPNESS_FAILED(7),
	LIVENESS_CHECK_FAILED(8);

	/**
	 * Filled after all nine constants exist and before the static block runs.
	 */
	private static final Map<Integer, NLEExtractionStatus> lookup = NTypes.getEnumMap(NLEExtractionStatus.class);

	static {
		Native.register(NLEExtractionStatus.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NLEExtractionStatusTypeOf(rhValue);
			}
		}, NLEExtractionStatus.class);
	}

	private static native int NLEExtractionStatusTypeOf(HNObjectByReference rhValue);

	/**
	 * The status passes NResult.check before the handle is read; clearing hValue after wrapping
	 * leaves the finally block to release the handle only if fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NLEExtractionStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NLEExtractionStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NLEExtractionStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
