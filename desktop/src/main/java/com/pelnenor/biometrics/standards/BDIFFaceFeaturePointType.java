/*
 * Lists face feature point types with their native integer codes; the only constant is POINT_2D
 * with code 1. The first static block builds a Map from Integer code to constant with
 * NTypes.getEnumMap, which get uses to turn a native code back into a constant. The second static
 * block binds the native type query through JNA and registers the enum with NTypeMap.
 */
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

public enum BDIFFaceFeaturePointType implements NEnum {

	POINT_2D(1);

	private static final Map<Integer, BDIFFaceFeaturePointType> lookup;

	static {
		// Java creates the enum constants before any static block runs, so POINT_2D already exists
		// when this map is built.
		lookup = NTypes.getEnumMap(BDIFFaceFeaturePointType.class);
	}

	static {
		Native.register(BDIFFaceFeaturePointType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceFeaturePointTypeTypeOf(rhValue);
			}
		}, BDIFFaceFeaturePointType.class);
	}

	private static native int BdifFaceFeaturePointTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceFeaturePointTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFFaceFeaturePointType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BDIFFaceFeaturePointType(int value) {
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.pelnenor.lang.NEnum#getValue()
	 */
	@Override
	public int getValue() {
		// Returns the code given at construction, for example 1 for POINT_2D.
		return value;
	}

}
