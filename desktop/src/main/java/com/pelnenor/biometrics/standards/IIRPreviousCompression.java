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
 * Three codes, 0 to 2; UNDEFINED is 0, and conversion from a code uses get rather than ordinal().
 */
public enum IIRPreviousCompression implements NEnum {
	/**
	 * Not Defined. This field is not used.
	 */
	UNDEFINED(0),
	/**
	 * Lossless / No Compression.<br>
	 * The original image never underwent compression and is baseline.
	 */
	LOSSLESSORNONE(1),
	/**
	 * The image was compressed in a lossy manner under a prior standard before
	 * being enrolled according to this record version.
	 */
	LOSSY(2);

	/**
	 * Keyed by code, e.g. 2 maps to LOSSY.
	 */
	private static final Map<Integer, IIRPreviousCompression> lookup = NTypes.getEnumMap(IIRPreviousCompression.class);

	private static native int IirPreviousCompressionTypeOf(HNObjectByReference nType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		NResult.check(IirPreviousCompressionTypeOf(nTypeRef));
		HNObject hNType = nTypeRef.getValue();

		// hNType is nulled after wrapping so the finally block unrefs it only if fromHandle
		// throws.
		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	public static IIRPreviousCompression get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRPreviousCompression(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		// Registration binds IirPreviousCompressionTypeOf, which the NTypeMap callback below
		// depends on.
		Native.register(IIRPreviousCompression.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference phType) {
				return IIRPreviousCompression.IirPreviousCompressionTypeOf(phType);
			}
		}, IIRPreviousCompression.class);
	}
}
