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
 * How the matcher joins the scores of several modalities into one.
 */
@Deprecated
public enum NMFusionType implements NEnum {

	/**
	 * The scores of all modalities are always fused.
	 */
	FUSE_ALWAYS(0),
	/**
	 * Candidates are selected by face score first, then the scores are fused.
	 */
	SELECT_BY_FACE_THEN_FUSE(1),
	/**
	 * Candidates are selected by iris score first, then the scores are fused.
	 */
	SELECT_BY_IRIS_THEN_FUSE(2);

	private static final Map<Integer, NMFusionType> lookup = NTypes.getEnumMap(NMFusionType.class);

	static {
		Native.register(NMFusionType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMFusionTypeTypeOf(rhValue);
			}
		}, NMFusionType.class);
	}

	private static native int NMFusionTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMFusionTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NMFusionType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private final int value;

	private NMFusionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
