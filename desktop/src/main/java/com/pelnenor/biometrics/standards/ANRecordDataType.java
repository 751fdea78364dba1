/*
 * Maps the three record data types to the integer codes used by the native library. The static
 * block registers the enum with NTypeMap, and get resolves a code through a map built once from
 * the constants.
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

/**
 * Enumerates types, based on data types, found in standards.
 */
public enum ANRecordDataType implements NEnum {

	BINARY(0),
	ASCII(1),
	ASCII_BINARY(2);
	
	private int value;

	private ANRecordDataType(int value) {
		this.value = value;
	}
	
	@Override
	public int getValue() {
		return value;
	}
	
	private static final Map<Integer, ANRecordDataType> lookup = NTypes.getEnumMap(ANRecordDataType.class);

	private static native int ANRecordDataTypeTypeOf(HNObjectByReference rhValue);

	static {
		// Registration must come before nativeTypeOf or the type map can call
		// ANRecordDataTypeTypeOf.
		Native.register(ANRecordDataType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANRecordDataTypeTypeOf(rhValue);
			}
		}, ANRecordDataType.class);
	}
	
	/**
	 * Wraps the native type descriptor as an NType and releases the handle if wrapping throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordDataTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
	
	/**
	 * Looks up the constant for a native code in lookup. With the codes declared above, 2
	 * corresponds to ASCII_BINARY.
	 */
	public static ANRecordDataType get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
