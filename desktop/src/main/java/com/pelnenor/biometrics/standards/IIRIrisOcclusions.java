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
 * Code 0 is UNDEFINED; codes are looked up through the map, so ordinal order does not matter.
 */
public enum IIRIrisOcclusions implements NEnum {
	/**
	 * Value not defined. This field is not used.
	 */
	UNDEFINED(0), /**
	 * Remove noise such as that due to contact lens boundary, occlusions due to
	 * contact lens boundary, air bubbles trapped in liquid contact lens, hair,
	 * hair root, or other interfering features.
	 */
	BASE(1);

	private static final Map<Integer, IIRIrisOcclusions> lookup = NTypes.getEnumMap(IIRIrisOcclusions.class);

	private static native int IirIrisOcclusionsTypeOf(HNObjectByReference nType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		NResult.check(IirIrisOcclusionsTypeOf(nTypeRef));
		HNObject hNType = nTypeRef.getValue();

		// Nulling hNType passes ownership to the wrapper; the finally block releases it only on
		// failure.
		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	public static IIRIrisOcclusions get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRIrisOcclusions(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		// Natives must be registered before the NTypeMap callback or nativeTypeOf can run the
		// TypeOf call.
		Native.register(IIRIrisOcclusions.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference phType) {
				return IIRIrisOcclusions.IirIrisOcclusionsTypeOf(phType);
			}
		}, IIRIrisOcclusions.class);
	}
}
