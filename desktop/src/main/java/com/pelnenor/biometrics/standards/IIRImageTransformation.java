/*
 * Maps the two image-transformation codes, 0 and 1, to enum constants and links the enum to its
 * native type. The static initializer binds the native method to the biometrics library and
 * registers a type-of callback with NTypeMap; nativeTypeOf and get build on that.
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

public enum IIRImageTransformation implements NEnum {
	/**
	 * Value not defined. This field is not used.
	 */
	UNDEFINED(0),
	/**
	 * The image is transformed to Polar Coordinate system prior to encoding.
	 */
	STANDARD(1);

	/**
	 * Built once from the constants, so get(1) finds STANDARD and get(0) finds UNDEFINED.
	 */
	private static final Map<Integer, IIRImageTransformation> lookup = NTypes.getEnumMap(IIRImageTransformation.class);

	private static native int IirImageTransformationTypeOf(HNObjectByReference nType);

	public static NType nativeTypeOf() {
		HNObjectByReference nTypeRef = new HNObjectByReference();
		NResult.check(IirImageTransformationTypeOf(nTypeRef));
		HNObject hNType = nTypeRef.getValue();

		try {
			NType value = NObject.fromHandle(hNType, true, true, NType.class);
			// Clearing the local means the finally block hands unref the handle only when
			// fromHandle threw; on success it passes null.
			hNType = null;
			return value;
		} finally {
			NObject.unref(hNType);
		}
	}

	public static IIRImageTransformation get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private IIRImageTransformation(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		Native.register(IIRImageTransformation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference phType) {
				return IIRImageTransformation.IirImageTransformationTypeOf(phType);
			}
		}, IIRImageTransformation.class);
	}
}
