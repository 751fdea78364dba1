/*
 * Numbers the extended data type identifiers 0 to 3 as enum constants and connects the enum to its
 * native type. The static block binds the native query and registers the enum with NTypeMap on
 * class load. nativeTypeOf wraps the returned handle as an NType, and get resolves a number
 * through lookup.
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

public enum BDIFFPExtendedDataTypeID implements NEnum {
	RESERVED_FOR_FUTURE(0),
	SEGMENTATION(1),
	ANNOTATION(2),
	COMMENT(3);

	private static final Map<Integer, BDIFFPExtendedDataTypeID> lookup = NTypes.getEnumMap(BDIFFPExtendedDataTypeID.class);
	/**
	 * The integer exchanged with native code, taken from the constructor argument, for example 3
	 * for COMMENT.
	 */
	private int value;

	static {
		Native.register(BDIFFPExtendedDataTypeID.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFPExtendedDataTypeIdTypeOf(rhValue);
			}
		}, BDIFFPExtendedDataTypeID.class);
	}

	private native static int BdifFPExtendedDataTypeIdTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(BdifFPExtendedDataTypeIdTypeOf(rhObject));
		HNObject hValue = rhObject.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Cleared once the NType holds the handle, so the finally unref acts only when
			// fromHandle throws.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static BDIFFPExtendedDataTypeID get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private BDIFFPExtendedDataTypeID(int value) {
		this.value = value;
	}

	/**
	 * Returns underlying value of the enum.
	 * @return underlying value of the enum.
	 */
	public int getValue() {
		return value;
	}

}
